/*
 * Lazily turns a subclass's tag JSON into a cached list of tag ids for the repository's tag
 * interface.
 */
package com.valreren.app.model.base;

import com.valreren.app.repository.BaseRepository;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDocument implements BaseRepository.TagInterface {

    protected abstract String getTags();

    protected ArrayList<String> tagsArrayList;

    @Override
    public ArrayList<String> getTagsObject() {
        // Parsed once: the list is cached even when parsing fails, so later calls return the same,
        // possibly empty or partial, list. Example: [{"id":3},{"id":"a"}] gives ["3","a"], each id
        // converted with toString.
        if (tagsArrayList == null) {
            tagsArrayList = new ArrayList<>();
            try {
                JSONArray JA2;
                    JA2 = new JSONArray(this.getTags());
                for(int i = 0; i < JA2.length(); i++){
                    JSONObject rowObjetc = (JSONObject) JA2.get(i);
                    tagsArrayList.add(rowObjetc.get("id").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (Exception e){

            }

            }
        return tagsArrayList;
        }

}
