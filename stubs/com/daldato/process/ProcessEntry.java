// Stand-in for the process-list library's entry: pid, uid and package of a running process.
package com.daldato.process;

public class ProcessEntry {
    public final int pid, uid;
    private final String packageName;

    public ProcessEntry(int pid, int uid, String packageName) {
        this.pid = pid;
        this.uid = uid;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
