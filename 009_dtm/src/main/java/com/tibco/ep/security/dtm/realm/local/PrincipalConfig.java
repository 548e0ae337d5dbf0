package com.tibco.ep.security.dtm.realm.local;

/**
 * Interface that represents a user for the realm.
 */
public interface PrincipalConfig
{
   /**
    * Return the user name for the user.
    * @return the user name for the user.
    */
   public String getUserName();

   /**
    * Return the password for the user. The realm config
    * will be responsible for hashing the password so if a
    * user wants to restart the node and have the realm be
    * configured without re-hashing a password it will need
    * to keep hashed values for the password.
    * @return the password for the user.
    */
   public String getPassword();
   
   /**
    * Get the password expiration period in days for this Principal.
    * @return the password expiration period in days.
    */
   public int getPasswordExpirationPeriodDays();

   /**
    * Return whether this user is locked and can't log in.
    * @return true if the user is locked.
    */
   public boolean isLocked();
   
   /**
    * Return the roles to associate with the user.
    * @return the roles to associate with the user.
    */
   public String[] getRoles();
}
