package com.adventnet.ncm.devicemgmt.schedule.task;

public interface NCMTaskNotifier {


}
