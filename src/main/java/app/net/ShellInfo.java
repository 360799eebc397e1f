/*
 * One mode, label and value entry of a resource, filled in by SyncTask.
 */
package app.net;

public class ShellInfo {
	public int mode;
	public String label;
	public int value;
}
