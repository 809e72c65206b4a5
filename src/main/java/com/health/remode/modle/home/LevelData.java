/*
 * Holds one selectable level entry: display name, level text, an icon int and a checked flag.
 */
package com.health.remode.modle.home;

import java.io.Serializable;

/**痉挛等级**/
public class LevelData implements Serializable {

    public String name="",level="";
    public int icon=0;
    public boolean isCheck=false;
}
