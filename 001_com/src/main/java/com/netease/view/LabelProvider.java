package com.netease.view;

/**
 * 标签项供应器
 */
public abstract class LabelProvider<T> {
    /**
     * 获取标签文本内容
     * @return 标签文本内容
     */
    public abstract String getLabel();
}
