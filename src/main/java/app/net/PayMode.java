/*
 * One payment option, filled in from the server's pay-mode list.
 */
package app.net;

public class PayMode {
	public String name;
	public byte type;
	public String[] labels;
	public String[] ids;
}
