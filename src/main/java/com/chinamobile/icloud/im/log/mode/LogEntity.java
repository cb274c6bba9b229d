package com.chinamobile.icloud.im.log.mode;

/**
 * One client log record: operate_type ("2" login, "3" registration), mode_type ("4" auto sync,
 * "6" upload, "7" download) and the error code of the outcome.
 */
public class LogEntity {
    private String operate_type;
    private String erro_code;
    private String mode_type;

    public String getOperate_type() {
        return operate_type;
    }

    public void setOperate_type(String operate_type) {
        this.operate_type = operate_type;
    }

    public String getErro_code() {
        return erro_code;
    }

    public void setErro_code(String erro_code) {
        this.erro_code = erro_code;
    }

    public String getMode_type() {
        return mode_type;
    }

    public void setMode_type(String mode_type) {
        this.mode_type = mode_type;
    }
}
