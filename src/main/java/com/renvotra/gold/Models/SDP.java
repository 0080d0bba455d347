/*
 * Maps an SDP description to a list of connections, each holding its media and its network
 * candidates. A connection can put its candidates in priority order.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SDP extends BasicConvertibleObject {

  @SerializedName("Connections")
  public ArrayList<Connection> connections;

  public static class Candidate extends BasicConvertibleObject {

    @SerializedName("address")
    public String address;

    @SerializedName("port")
    public int port;

    @SerializedName("protocol")
    public String protocol;

    @SerializedName("priority")
    public int priority;

    @SerializedName("transport")
    public String transport;

    @SerializedName("type")
    public String type;

    public boolean isLocalhost() {
      return address != null && address.equals("127.0.0.1") && TextUtils.isEmpty(type);
    }
  }

  public static class Connection extends BasicConvertibleObject {

    @SerializedName("media")
    public String media;

    @SerializedName("candidates")
    public ArrayList<Candidate> candidates;

    /**
     * Sorts in place by ascending priority and puts null entries last, so priorities 30, null, 10
     * become 10, 30, null. A null list is left alone.
     */
    public void sortCandidates() {

      if (candidates != null) {
        Collections.sort(candidates, new Comparator<Candidate>() {

          @Override
          public int compare(Candidate lhs, Candidate rhs) {

            if (lhs == null || rhs == null || lhs.priority == rhs.priority) {
              return (lhs == null && rhs != null ? 1 : (lhs != null && rhs == null ? -1 : 0));
            }

            return lhs.priority > rhs.priority ? 1 : -1;
          }
        });
      }
    }
  }
}
