/*
 * Empty serializable type; it carries no fields, only a fixed serialVersionUID.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * An entry of RecognizeCategoryInfo.
 */
public class RecognizeCategoryItem implements Serializable {
    public static final long serialVersionUID = 1L;
}
