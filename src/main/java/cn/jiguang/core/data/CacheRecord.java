/*
 * An immutable row of the request statistics as RecordDatabase reads it, with fields in the
 * table's column order; the constructor is package-private, so only code in this package builds
 * one.
 */
package cn.jiguang.core.data;

// One row of the request statistics: the requests of one kind to one address on one day.
public final class CacheRecord {

    /**
     * Primary key of the row, and the lookup key of contains, query and update.
     */
    private final String key;
    private final String appKey;
    private final String address;
    private final String date;
    private final String type;
    /**
     * Stored in the failed column; RecordDatabase.querySummaries selects rows where it is above
     * zero, and getStatistic can sum it.
     */
    private final int failedCount;
    /**
     * Stored in the total column, which getStatistic sums when asked for all requests.
     */
    private final int totalCount;
    /**
     * With the medium and slow counts, the three timing buckets; RecordDatabase.queryDetails
     * selects rows where their sum is above zero.
     */
    private final int fastCount;
    private final int mediumCount;
    private final int slowCount;
    private final int reserved;

    CacheRecord(String key, String appKey, String address, String date, String type, int failedCount,
                int totalCount, int fastCount, int mediumCount, int slowCount, int reserved) {
        this.key = key;
        this.appKey = appKey;
        this.address = address;
        this.date = date;
        this.type = type;
        this.failedCount = failedCount;
        this.totalCount = totalCount;
        this.fastCount = fastCount;
        this.mediumCount = mediumCount;
        this.slowCount = slowCount;
        this.reserved = reserved;
    }

    public String getKey() {
        return key;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFastCount() {
        return fastCount;
    }

    public int getMediumCount() {
        return mediumCount;
    }

    public int getSlowCount() {
        return slowCount;
    }

    public int getReserved() {
        return reserved;
    }
}
