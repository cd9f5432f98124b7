// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: a group of devices, which the
// app only logs; the simulation has none.
package com.lge.lms.things;

public class ThingsGroup {
}
