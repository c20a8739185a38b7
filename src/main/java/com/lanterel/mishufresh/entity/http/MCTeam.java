/*
 * Plain team member row; Gson maps JSON keys to these field names directly.
 */
package com.lanterel.mishufresh.entity.http;

public class MCTeam {

    public long uid;
    public int in_parent_team;
    public String nickname;
    public String avatar;
    public int push_money;
    public int team_num;
}
