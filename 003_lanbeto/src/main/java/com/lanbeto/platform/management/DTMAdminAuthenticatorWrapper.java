/*
 * Checks a user name and password against the authenticator object found by a key query, and
 * throws SecurityException when the check fails. The credentials are given directly or taken from
 * a JAAS Subject. authenticate() runs the lookup inside the caller's transaction when one is
 * active. Otherwise it starts its own Transaction, records any failure there, and throws it only
 * after that transaction has finished.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.switchadmin.Authenticator;
import com.lanbeto.platform.switchadmin.Const;

import java.text.MessageFormat;

import javax.security.auth.Subject;

/**
 * A Java encapsulation of the native Authenticator class.
 */
final class DTMAdminAuthenticatorWrapper
{
  ////////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  ////////////////////////////////////////////////////////////////////////////
  DTMAdminAuthenticatorWrapper
      (
          final String userName,
          final String password
      )
  {
    this.userName = userName;
    this.password = password;
  }

  DTMAdminAuthenticatorWrapper
      (
          final Subject subject
      )
  {
    // Uses the first principal in the subject's set. If the set is empty, iterator().next() throws
    // NoSuchElementException.
    this.userName = subject.getPrincipals().iterator().next().getName();
    // Assumes the first public credential is a String holding the password; any other type fails
    // here with ClassCastException.
    this.password = (String)subject.getPublicCredentials().iterator().next();
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Helper Methods
  //
  ////////////////////////////////////////////////////////////////////////////
  void authenticate()
      throws SecurityException
  {
    // A one-element array lets the anonymous Transaction subclass below pass a failure back out,
    // because it can only capture effectively final locals.
    final SecurityException[] returnedEx = new SecurityException[1];
    // When a transaction is already active, the lookup and check run in it directly and the
    // exception is thrown at once.
    if (com.lanbeto.platform.Transaction.isActive() == true)
    {
      KeyManager<Authenticator> keyManager = new KeyManager<Authenticator>();
      // Looks up the Authenticator through its named key, keyed by a name field equal to
      // Const.AuthenticatorName(), taken under a read lock.
      KeyQuery<Authenticator> keyQuery =
        keyManager.createKeyQuery(Authenticator.class,
            Const.AuthenticatorKeyName());
      KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
      keyFieldValueList.add(
          Const.AuthenticatorNameFieldName(),
          Const.AuthenticatorName());
      keyQuery.defineQuery(keyFieldValueList);
      // Authentication fails when the lookup finds no authenticator object.
      Authenticator auth = keyQuery.getSingleResult(LockMode.READLOCK);
      if (auth == null || auth.authenticate(this.userName, this.password, null) == false)
      {
        throw new SecurityException(MessageFormat.format(
          "ERROR: authentication of [{0}] failed.",
          this.userName));
      }
    }
    else
    {
    // The transaction is named after the user being authenticated.
    new Transaction(MessageFormat.format(
        "JMX authentication of \"{0}\"", this.userName))
    {
      protected void run()
          throws Rollback
      {

        KeyManager<Authenticator> keyManager = new KeyManager<Authenticator>();
        KeyQuery<Authenticator> keyQuery =
          keyManager.createKeyQuery(Authenticator.class,
              Const.AuthenticatorKeyName());
        KeyFieldValueList keyFieldValueList = new KeyFieldValueList();
        keyFieldValueList.add(
            Const.AuthenticatorNameFieldName(),
            Const.AuthenticatorName());
        keyQuery.defineQuery(keyFieldValueList);
        Authenticator auth = keyQuery.getSingleResult(LockMode.READLOCK);
        // Inside the anonymous class, userName and password refer to the enclosing wrapper's
        // fields.
        if (auth == null || auth.authenticate(userName, password, null) == false)
        {
          // The failure is stored rather than thrown, so run() returns normally and the exception
          // is raised below only once execute() has returned.
          returnedEx[0] = new SecurityException(MessageFormat.format(
            "ERROR: authentication of [{0}] failed.",
            userName));
        }
      }
    }.execute();

    if (returnedEx[0] != null)
    {
      throw returnedEx[0];
    }
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // Member Variables
  //
  ////////////////////////////////////////////////////////////////////////////
  private final String userName;
  private final String password;
}
