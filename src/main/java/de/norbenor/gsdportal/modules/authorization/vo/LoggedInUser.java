/*
 * A User subtype for the logged-in user; it adds no members.
 */
package de.norbenor.gsdportal.modules.authorization.vo;

import de.norbenor.gsdportal.modules.account.vo.User;

public class LoggedInUser extends User {}
