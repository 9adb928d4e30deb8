/*
 * Callback through which BindingAdminDialog reports the account name it bound successfully.
 */
package com.bramerel.business;

public interface BindingListener {
    void UpdateAcctName(String name);
}
