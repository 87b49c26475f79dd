/*
 * Names the SDK kinds; only the analytics kind is declared.
 */
package cn.jiguang.api;

public enum SdkType {
    JANALYTICS
}
