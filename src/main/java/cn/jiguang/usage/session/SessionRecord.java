package cn.jiguang.usage.session;

// One visit to a page: its name and its length in seconds.
final class SessionRecord {

    final String name;
    final long duration;

    SessionRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
