/*
 * Read-only view of one admin realm principal's configured credentials and roles.
 */
package com.tibco.ep.security.dtm.realm.local;

public interface AdminPrincipalConfig
{
   public String getUserName();

   public String getHashedPassword();
   
   public int getPasswordExpirationPeriodDays();
   
   public String[] getRoles();
}
