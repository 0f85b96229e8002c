// Stand-in for the host IDE (its own classes), only what this plug-in calls.
package com.android.ide.common.resources.sampledata

import java.io.Reader

class CSVReader(reader: Reader) {
  private val delegate = com.opencsv.CSVReader(reader)

  /** Returns the next row, or null at the end. */
  fun readNext(): Array<String>? = delegate.readNext()
}
