/*
 * Lists the current event's exhibitors from the local database, narrowed by a text search and a
 * tag filter kept in the shared filters map. On each resume, when online, it downloads the full
 * exhibitor list, replaces every stored exhibitor and tag-link row with it, and reloads the list.
 * Network failures and non-200 answers leave the stored rows and the shown list as they were.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import app.common.AppUtils;
import app.common.DatabaseHelper2;

import app.network.ApiClient;
import app.network.ApiRetrofitClient;

import com.valreren.app.adapter.ExhibitorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExhibitorListFragment extends ValrerenListFragment {
    public ExhibitorListFragment() {
        super();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The category id is read from the fragment arguments and passed to the adapter;
        // getArguments must not be null here.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new ExhibitorListAdapter(getActivity(), categoryId);
    }

    @Override
    protected Filter getQueryFilter(String query) {
        // The search text becomes a SearchFilter.
        return new SearchFilter(query);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    public void initTagFilter(String ids) {
        // Stored under a fixed key, so each call replaces the previous tag filter.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager()
                .getTag2ExhibitorRepository(), ids));
    }

    @Override
    public void updateList() {
        ((BaseListAdapter) baseListAdapter).setItems(valrerenContext.getDatabaseManager().getExhibitorRepository()
                .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null && Tools.existConnection(getContext())) {
            ApiClient apiClient = getApiController();
            Call<ExhibitorListResponse> call = apiClient.getExhibitorList(AppUtils.getCurrentEventId(), Locale.getDefault().getLanguage());
            call.enqueue(new Callback<ExhibitorListResponse>() {
                @Override
                public void onResponse(Call<ExhibitorListResponse> call, Response<ExhibitorListResponse> response) {
                    // Only status 200 is handled.
                    if (response.raw().code() == 200) {
                        ExhibitorListResponse list = response.body();

                        OrmLiteSqliteOpenHelper helper = DatabaseHelper2.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
                        try {
                            // Both tables are emptied of every row, whatever its event, before the
                            // downloaded list is inserted, so the download fully replaces local
                            // data.
                            helper.getDao(Exhibitor.class).deleteBuilder().delete();
                            helper.getDao(Tag2Exhibitor.class).deleteBuilder().delete();

                            for (ExhibitorResponseItem item: list) {
                                // Each item is stamped with the current event id before parsing,
                                // so both the exhibitor row and its tag links carry that event.
                                item.setEventId(valrerenContext.getCurrentAppEvent().id);
                                Exhibitor exhibitor = new Exhibitor();
                                exhibitor.parseFromResponse(item);
                                exhibitor.setSearchField();

                                helper.getDao(Exhibitor.class).create(exhibitor);

                                // One Tag2Exhibitor row is written per tag, linking the tag id to
                                // this exhibitor's id.
                                for (ExhibitorResponseItem.Tag tag : item.tags) {
                                    Tag2Exhibitor tag2Exhibitor = new Tag2Exhibitor();
                                    tag2Exhibitor.setTagId(tag.id);
                                    tag2Exhibitor.setItemId(exhibitor.id);
                                    tag2Exhibitor.setAppEventId(item.getEventId());
                                    helper.getDao(Tag2Exhibitor.class).create(tag2Exhibitor);
                                }
                            }

                            // Runs only if every write succeeded; a SQLException is only logged,
                            // and the list is then not refreshed.
                            updateList();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ExhibitorListResponse> call, Throwable t) {

                }
            });
        }

    }

    /**
     * Same client setup as the detail screen: API base URL plus a trailing slash, the application
     * context and the access token.
     */
    protected ApiClient getApiController() {
        ApiClient apiClient;
        String apiUrl = AppUtils.getApiUrl2();
        apiUrl =  apiUrl.concat("/");
        ApiRetrofitClient retrofitClient = new ApiRetrofitClient(apiUrl);
        apiClient = new ApiClient(retrofitClient, Objects.requireNonNull(getActivity()).getApplicationContext(), AppUtils.getAccessToken());
        return apiClient;
    }
}
