// Stand-in for Umeng social: the share session handed to a custom platform's click listener (no members are read).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
