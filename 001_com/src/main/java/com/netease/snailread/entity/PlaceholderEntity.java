package com.netease.snailread.entity;

/**
 * 占位实体
 */
public class PlaceholderEntity {
}
