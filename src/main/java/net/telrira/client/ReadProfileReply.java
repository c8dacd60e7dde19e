/*
 * Turns a readProfile reply into an array of ResourceProfileEntry, one per element of its
 * resourceProfile vector, pairing each profileId with its value as strings. Any failure, such as a
 * missing property, a wrong type or a null, is wrapped in InvalidResponseException, so callers
 * deal with a single exception type.
 */
package net.telrira.client;

import java.util.Iterator;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

class ReadProfileReply {
  private ResourceProfileEntry[] profile;

  public ReadProfileReply(SoapObject rcvData)
      throws InvalidResponseException
  {
    try {
      Vector resProfile = (Vector) rcvData.getProperty("resourceProfile");

      // Sized from the vector, so the index i never runs past the array.
      profile = new ResourceProfileEntry[resProfile.size()];

      Iterator it = resProfile.iterator();
      int i = 0;

      while (it.hasNext()) {
        SoapObject profEntry = (SoapObject) it.next();
        ResourceProfileID profID = new ResourceProfileID(
            profEntry.getProperty("profileId").toString()
            );

        profile[i] = new ResourceProfileEntry(
            profID,
            profEntry.getProperty("value").toString()
            );

        i++;
      }
    }
    catch (Exception exp) {
      throw new InvalidResponseException(exp);
    }
  }

  public ResourceProfileEntry[] getProfile() {
    return profile;
  }
}
