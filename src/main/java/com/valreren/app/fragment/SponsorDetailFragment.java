/*
 * Builds the detail screen for one sponsor, looked up by the object id this fragment carries.
 * onCreateView loads the sponsor once and stores it in a field. It then fills the header, photo,
 * social links, HTML description and linked maps. onResume runs each time the fragment comes back
 * to the foreground and refreshes the preview of the current user's first note on this sponsor.
 * getObjectTitle reads the same sponsor field, so it returns null until onCreateView has found a
 * sponsor.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;
import java.util.ArrayList;

public class SponsorDetailFragment extends ValrerenDetailFragment {

	Sponsor sponsor;
	ViewGroup description;
	View headerPart;

	@Override
	protected String getSectionType() {
		return "sponsors";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detail_sponsor, container, false);
		String id = getObjectId();
		// An id with no matching sponsor leaves the layout unpopulated.
		sponsor = this.valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(id);
		if (sponsor == null) {
			return rootView;
		}
		getActivity().setTitle(sponsor.name);

		ImageView photo = (ImageView) rootView.findViewById(R.id.photo);
		headerPart = rootView.findViewById(R.id.headerPart);
		PartUtil.populatePartDetailHeaderType3(headerPart, sponsor.name, null);

		ImageDownloader downloader = new ImageDownloader();

		// The medium detail image is what shows inline. The full-size URL in real is used only by
		// the tap handler below.
		downloader.download(this.sponsor.getPhotoObject().detailMedium, photo, this.valrerenContext.getCurrentAppEvent(), this.valrerenContext.getPhotoManager().getSponsorDetailConfig());

		// The photo becomes tappable only when a non-empty full-size URL exists. Otherwise no
		// listener is attached and tapping the photo does nothing.
		if (sponsor.getPhotoObject().real != null && sponsor.getPhotoObject().real.length() > 0) {
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentShowImage = new Intent(getActivity(), ShowImageActivity.class);
					// The listener reads the sponsor field when it is tapped, not when it is
					// created, so it uses whatever the field holds at that moment.
					intentShowImage.putExtra("url", sponsor.getPhotoObject().real);
					intentShowImage.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", sponsor.name);
					startActivity(intentShowImage);
				}
			});
		}

		ArrayList<SocialNet> socialNets = sponsor.getSocialNetsObject();

		LinearLayout social = (LinearLayout) rootView.findViewById(R.id.social_nets);
		populateSocialNets(social, inflater, socialNets);

		description = (ViewGroup) rootView.findViewById(R.id.description);
		// The description is rendered into its own inflated part and appended to the description
		// container. It is not written into a view already in the layout.
		description.addView(renderDescriptionSection(inflater, container, sponsor));

		// Fetches the maps that this sponsor links to by id and draws them in the maps widget. The
		// result is cast to ArrayList, so the repository must return that type.
		ArrayList maps = (ArrayList) this.valrerenContext.getDatabaseManager().getMapRepository().findByIds(this.sponsor.getMapsIds());

		View mapsView = rootView.findViewById(R.id.widget_maps);
		populateMaps(getActivity(), mapsView, container, maps, true);
		return rootView;
	}

	/**
	 * Inflates the shared label-and-text part and hides its label. It then converts the sponsor's
	 * HTML description into the text view. Inflation uses attachToRoot false, so the caller must
	 * add the returned view itself.
	 */
	private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, Sponsor sponsor) {
		View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
		TextView label2 = (TextView) view.findViewById(R.id.label);
		label2.setVisibility(View.GONE);
		TextView txtDescription = (TextView) view.findViewById(R.id.text);
		Tools.populateFromHTML(txtDescription, sponsor.description);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		final View rootView = getView();
		// The preview is refreshed only when notes are enabled and the view exists. Otherwise it
		// keeps whatever state it had.
		if (notesActive() && rootView != null) {
			try {
				final TextView txtNotePreview = (TextView) rootView.findViewById(R.id.note_preview);
				// Looks up the first note by the current attendee for this sponsor's id. A
				// SQLException here is printed, and the preview is left unchanged.
				final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
				if (note != null && getView() != null) {
					txtNotePreview.setVisibility(View.VISIBLE);
					txtNotePreview.setText(note.content);

					txtNotePreview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(NoteActivity.generateIntent(getActivity(), note.id));

						}
					});
				} else {
					// The preview is hidden when no note exists. This also clears a preview that
					// was shown on an earlier resume.
					txtNotePreview.setVisibility(View.GONE);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected String getObjectTitle() {
		// Checks for null because sponsor stays null before onCreateView runs and when no sponsor
		// matches the id.
		return sponsor != null ? sponsor.name : null;
	}
}
