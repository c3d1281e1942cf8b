/*
 * Declares how a request exposes its plain string parameters and its file parameters as two
 * separate maps.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.File;
import java.util.Map;

public interface RequestParams {

    /**
     * 默认URL参数
     */
    Map<String, String> getStringParams();

    /**
     * 文件URL参数
     */
    Map<String, File> getFileParams();

}
