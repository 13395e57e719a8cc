package progress.menu.item;

import java.lang.ref.Reference;

public final class ReferenceHelper {

	private ReferenceHelper() {
	}

	/**
	 * Whether the reference is set and still holds its object.
	 */
	public static boolean isNotNull(Reference<?> reference) {
		return reference != null && reference.get() != null;
	}
}
