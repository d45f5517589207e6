// Stand-in for the host's UpdateQuery: the code only names the type.
package com.adventnet.ds.query;

public interface UpdateQuery {
}
