/*
 * An empty class with no members.
 */
package com.norvino.ui;

public class VipClubActivity
{
}
