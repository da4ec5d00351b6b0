/*
 * Turns a row of string fields into two flags and a list of condition records, each built from a
 * fixed run of nine fields. Fields 2 and 3 set the flags, and the runs start at index 4. Each Item
 * only stores its raw strings and derives display values from them on request, namely an icon
 * image and two short texts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ConditionList extends StringList {
  
  private boolean secondaryFlag;
  private boolean primaryFlag;
  private Vector records;
  private boolean metric;
  private Vector items;
  
  public ConditionList(String[] fields, boolean metric) {
    super(fields);
    this.metric = metric;
    this.items = new Vector();
    this.records = new Vector();
    // A null array leaves the lists empty and both flags false; the metric flag and the empty
    // vectors are still set.
    if(fields == null) {
      return;
    } else {
      int i = fields.length;
      boolean primaryFlag = false;
      boolean secondaryFlag = false;
      // Each flag is read only when its field exists, so a short array leaves it false. A value
      // that parses to nonzero turns it on.
      if(i >= 3) {
        primaryFlag = NumberParser.parseIntOrDefault(fields[2], 0) != 0;
      }
      if(i >= 4) {
        secondaryFlag = NumberParser.parseIntOrDefault(fields[3], 0) != 0;
      }
      this.secondaryFlag = secondaryFlag;
      this.primaryFlag = primaryFlag;
      // records start at index 4, nine fields each
      i = 4;
      // A run is read only while the test holds. Any fields left over after the last run that
      // passes are ignored.
      while((i + 9) < fields.length) {
        Item item = new Item();
        item.setInfo(fields[i]);
        item.setIconId(fields[i + 1]);
        item.setExtra(fields[i + 2]);
        item.setType(fields[i + 3]);
        item.setName(fields[i + 4]);
        item.setCode(fields[i + 5]);
        item.setAmount(fields[i + 6]);
        item.setTime(fields[i + 7]);
        item.setStatus(fields[i + 8]);
        this.records.addElement(item);
        i += 9;
      }
    }
  }
  
  public Vector getRecords() {
    return this.records;
  }


  /**
   * Holds one record's raw strings exactly as given, with no checks. The getters below parse them
   * only when called.
   */
  class Item {
    private String info;
    private String iconId;
    private String extra;
    private String type;
    private String name;
    private String code;
    private String amount;
    private String time;
    private String status;

    public void setInfo(final String info) {
      this.info = info;
    }

    public void setTime(final String time) {
      this.time = time;
    }

    public void setCode(final String code) {
      this.code = code;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    /**
     * Builds a resource path from the mapped id, padded to two digits after the prefix. For
     * example, id 5 gives "/cond005.png", and id 21 is mapped to 25, giving "/cond025.png". A
     * non-numeric id or a failed load is caught and yields null.
     */
    public Image getIcon() {
      try {
        if(this.iconId == null) {
          return null;
        }
        int id = Integer.parseInt(this.iconId);
        id = this.mapIcon(id);
        StringBuffer path = new StringBuffer("/cond0");
        if(id < 10) {
          path.append("0").append(id);
        } else {
          path.append(id);
        }
        path.append(".png");
        return ImageSprite.loadImage(path.toString());

      } catch(Exception e) {}
      return null;
    }

    // maps condition ids that share an icon to the id of that icon
    private int mapIcon(int i) {
      switch(i) {
        case 21:
        case 28:
          return 25;
        case 15:
        case 20:
          return 14;
        case 11:
        case 29:
          return 8;
        case 47:
        case 48:
        case 49:
          return 46;
        case 19:
          return 9;
        case 55:
          return 54;
        case 38:
          return 41;
        case 42:
          return 45;
        case 61:
          return 60;
        case 22:
        case 30:
          return 18;
        case 27:
          return 32;
        case 43:
          return 44;
        case 59:
          return 58;
        case 39:
          return 40;
      }
      return i;
    }

    public void setIconId(String iconId) {
      this.iconId = iconId;
    }

    public void setType(String type) {
      this.type = type;
    }

    /**
     * Returns null unless splitting on '&' gives at least two pieces and the second piece splits
     * on ';' into at least two. Otherwise the result is the first '&' piece, a space, then the
     * second ';' piece.
     */
    public String getExtraText() {
      if(this.extra == null) {
        return null;
      } else {
        String[] substr = StringList.split(this.extra, '&');
        if(substr.length > 1) {
          String[] parts = StringList.split(substr[1], ';');
          if(parts.length > 1) {
            return substr[0] + " " + parts[1];
          }
        }
      }
      return null;
    }

    public void setExtra(String extra) {
      this.extra = extra;
    }

    /**
     * Needs at least three space-separated pieces, otherwise it returns null. The result is the
     * part of the second piece before its first ':', a space, then the third piece.
     */
    public String getInfoText() {
      if(this.info == null) {
        return null;
      } else {
        String[] substr = StringList.split(this.info, ' ');
        if(substr.length >= 3) {
          String[] parts = StringList.split(substr[1], ':');
          return parts[0] + " " + substr[2];
        }
      }
      return null;
    }
    
    public void setName(final String name) {
      this.name = name;
    }

    public void setAmount(String amount) {
      this.amount = amount;
    }
  }
  
}
