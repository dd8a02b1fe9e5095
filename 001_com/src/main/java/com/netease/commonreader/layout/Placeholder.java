/*
 * Empty class with no fields or methods.
 */
package com.netease.commonreader.layout;

public class Placeholder
{
}
