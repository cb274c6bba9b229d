/*
 * Update context that also remembers the stored task JSON file, so that clearContext removes both
 * the downloaded data file (the URI kept by the superclass) and the task record after an update
 * has been applied.
 */
package com.evrovan.valdatra.framework.update;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

/**
 * 
 * 默认的Service升级的上下文信息
 * 1.将需要升级的service的新的信息.<br/>
 * 2.将存放升级文件和升级信息的URI.<br/>
 * 3.升级完成后删除临时文件.<br/>
 * 
 */
public class DefaultSvcUpdateContext extends SvcUpdateContext {

    private String jsonURI;

    public DefaultSvcUpdateContext(SvcInfo oldInfo, SvcInfo newInfo, String updateURI, String jsonURI) {
        super(oldInfo, newInfo, updateURI);
        this.jsonURI = jsonURI;
    }

    @Override
    public void clearContext() {
        // An empty or null jsonURI skips that deletion; the data file is deleted in every case.
        if (!TextUtils.isEmpty(jsonURI)) {
            FileUtil.deleteFile(jsonURI);
        }
        FileUtil.deleteFile(getURI());
    }
}
