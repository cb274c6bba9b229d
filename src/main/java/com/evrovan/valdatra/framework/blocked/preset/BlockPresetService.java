/*
 * Serves lookups from a phone number to a preset string, loaded from a key/value data file.
 * onInitialize picks the downloaded copy in the data root directory when its recorded version is
 * newer than the bundled default, and otherwise reads the asset of the same name. onUpdate moves a
 * new file into that path, and onSvcUpgrade deletes the copy once it is no longer newer than the
 * default. query and onUpdate both lock on the service instance, so a lookup never runs while the
 * file is being swapped.
 */
package com.evrovan.valdatra.framework.blocked.preset;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BlockPresetService extends UpdatableServiceBase implements
        IBlockPresetService {
    private static final String BLOCK_PRESET_FILE = "block_preset.data";

    private Map<String, String> mDBMap = new HashMap<String, String>();

    /**
     * The three readers are nested into one chain, and the line parser reads the raw stream
     * through it.
     */
    private FileReader mFileReader = new ZipFileReader(new CryptoFileReader(
            new PlainFileReader()));

    public BlockPresetService(SvcInfo defaultInfo) {
        super(defaultInfo);
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        SvcInfo updatedInfo = getUpdatedInfo();
        // The downloaded file wins only when its version is strictly greater; with updated 5 and
        // default 5, the bundled asset is read.
        if (updatedInfo != null
                && updatedInfo.getVersionNumber() > getDefaultInfo()
                        .getVersionNumber()) {
            String filePath = getUpdatedFilePath();
            InputStream fileStream = StreamUtil
                    .rawInputStreamForFile(filePath);
            initData(fileStream);
        } else {
            try {
                initData(ValdatraSystem.getCurrent().getAppContext().getAssets()
                        .open(BLOCK_PRESET_FILE));
            } catch (IOException e) {
                // If the asset can't be opened, the error is printed and the map stays empty, so
                // every query returns null.
                e.printStackTrace();
            }
        }
    }

    private String getUpdatedFilePath() {
        return Path.appendedString(ValdatraSystem.getCurrent()
                .getDataRootDirectory(), BLOCK_PRESET_FILE);
    }

    @Override
    public boolean onUpdate(SvcUpdateContext updateContext) {
        synchronized (this) {
            if (FileUtil.renameFile(updateContext.getURI(), getUpdatedFilePath())) {
                // The swap only counts as done when the rename succeeds; a failed rename returns
                // false and leaves the current data in place.
                setUnInited();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onSvcUpgrade(int currentBuild, int previousBuild) {
        SvcInfo svcInfo = getUpdatedInfo();
        // This is the reverse of the test in onInitialize: a copy that is not newer is removed,
        // and its recorded info is deleted only when some exists.
        if (svcInfo == null
                || svcInfo.getVersionNumber() <= getDefaultInfo()
                        .getVersionNumber()) {
            FileUtil.deleteFile(getUpdatedFilePath());
            if (svcInfo != null) {
                deleteUpdatedInfo();
            }
        }
    }

    @Override
    public void onClearInitedState() {
        // Emptying the map keeps a later load from mixing new entries with entries from an earlier
        // file.
        mDBMap.clear();
    }

    private void initData(InputStream fileStream) {
        if (fileStream != null) {
            new LinesParser(2).parseUTF8Stream(fileStream, mFileReader,
                    new LinesParser.OnNewLineListener() {
                        @Override
                        public void onNewLine(String[] lineSegments) {
                            // The first segment of each line is the key and the second is the
                            // value; a repeated key keeps the value from the later line.
                            mDBMap.put(lineSegments[0], lineSegments[1]);
                        }
                    });
            StreamUtil.close(fileStream);
        }
    }

    @Override
    public String query(PhoneNumber phoneNumber) {
        synchronized (this) {
            String alias = null;
            // The map is read only when checkInitAndUpgrade passes, so null means either "not
            // loaded" or "no entry for this normalized number".
            if (checkInitAndUpgrade()) {
                alias = mDBMap.get(phoneNumber.getNomalizedNumber());
            }
            return alias;
        }
    }
}
