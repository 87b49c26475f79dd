package cn.jiguang.core.report;

public final class ReportInfo {

    private ReportInfo() {
    }

    // Seconds since the epoch, as a request parameter.
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
