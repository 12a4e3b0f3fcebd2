// Stands in for Corona's CoronaActivity: the activity that hosts the Corona runtime.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CoronaEnvironment.activity = this;
  }
}
