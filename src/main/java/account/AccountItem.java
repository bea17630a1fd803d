/*
 * Plain serializable holder for one account's number, name, branch code and type; it has no logic
 * and is filled from outside.
 */
package account;

import java.io.Serializable;

/** One trading account of the logged-in user (a CLNT cell of the login reply). */
public class AccountItem implements Serializable {
    public String accountNo;
    public String accountName;
    public String branchCode;
    public String accountType;
}
