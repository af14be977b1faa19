/*
 * Fetches data from the URL given as the first argument to execute and parses the body with
 * MappingDataEntity.getFromRaw. It sends the last stored ETag as If-None-Match, so an unchanged
 * resource can come back as 304, which raises no callback. It also stores any ETag that the server
 * returns.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network.requests;

import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;

import java.util.Map;

public class MappingDataEntityRequest extends AsyncGetRequest<MappingDataEntity> {

    @Override
    protected MappingDataEntity createResponse(int statusCode, String content) {
        return MappingDataEntity.getFromRaw(content);
    }

    @Override
    protected String getUrl() {
        // A null first argument gives an empty URL rather than a null one.
        return params[0] != null ? params[0] : "";
    }

    @Override
    protected void onPreExecuteRequest() {
    }

    @Override
    protected void populateHeaders(Map<String, Object> params) {
        String etag = PreferencesManager.getLastEtag();
        if (!TextUtils.isEmpty(etag)) {
            params.put("If-None-Match", etag);
        }
    }

    @Override
    protected void saveEtag(String etag) {
        PreferencesManager.saveLastEtag(etag);
    }

}
