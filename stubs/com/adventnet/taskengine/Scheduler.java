// Stand-in for the host's task engine: an in-process scheduler (java.util.concurrent) that runs the tasks it is given,
// once (executeAsynchronously) or on a schedule (Schedule with Periodic or Calendar rows; inputs in Task_Input, tasks in TaskEngine_Task).
package com.adventnet.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.server.util.HostDB;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {

	private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());
	private static final long NONE = Long.MIN_VALUE;
	private static final Scheduler INSTANCE = new Scheduler();
	private final Map<String, ScheduledExecutorService> pools = new ConcurrentHashMap<>();
	private final Map<Long, Plan> plans = new ConcurrentHashMap<>();

	private static final class Plan {
		final Long scheduleId;
		final String name;
		volatile DataObject timing;
		volatile boolean removeOnExpiry;
		final Map<Long, Bound> tasks = new ConcurrentHashMap<>();

		Plan(Long scheduleId, String name, DataObject timing) {
			this.scheduleId = scheduleId;
			this.name = name;
			this.timing = timing;
		}
	}

	private static final class Bound {
		final Long instanceId;
		final String className;
		volatile ScheduledFuture<?> future;

		Bound(Long instanceId, String className) {
			this.instanceId = instanceId;
			this.className = className;
		}
	}

	public static Scheduler getInstance() {
		return INSTANCE;
	}

	/** Runs the named class once after the delay in the named pool; a failed run is tried again up to retries times. */
	public void executeAsynchronously(String className, long delayMillis, Row taskInputRow, DataObject taskInput, int retries, Object userObject, String threadPool) {
		Row row = taskInputRow;
		try {
			if (row == null && taskInput != null && taskInput.containsTable("Task_Input")) {
				row = taskInput.getFirstRow("Task_Input");
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the task input of " + className, e);
		}
		Row input = row;
		pool(threadPool).schedule(() -> {
			for (int attempt = 0; attempt <= Math.max(0, retries); attempt++) {
				if (run(className, new TaskContext(null, input, userObject))) {
					return;
				}
			}
		}, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
	}

	/** Adds the schedule (a Schedule row, its Periodic or Calendar row, and any rows of the caller's own). */
	public DataObject createSchedule(DataObject schedule) throws Exception {
		DataObject added = DataAccess.add(schedule);
		Row s = added.getFirstRow("Schedule");
		plans.put((Long) s.get("SCHEDULE_ID"), new Plan((Long) s.get("SCHEDULE_ID"), (String) s.get("SCHEDULE_NAME"), added));
		return added;
	}

	/** Binds a task to the named schedule: adds the task input (its Task_Input row gets SCHEDULE_ID, TASK_ID and SCHEDULE_TIME) and plans its runs. */
	public Long scheduleTask(String scheduleName, String taskName, String className, DataObject taskInput) throws Exception {
		Plan p = plan(scheduleName);
		long next = nextRun(p.timing, NONE, System.currentTimeMillis());
		Row input = taskInput.getFirstRow("Task_Input");
		input.set("SCHEDULE_ID", p.scheduleId);
		input.set("TASK_ID", taskId(taskName, className));
		input.set("SCHEDULE_TIME", next == NONE ? null : new Timestamp(next));
		Long instanceId = (Long) DataAccess.add(taskInput).getFirstValue("Task_Input", "INSTANCE_ID");
		Bound b = new Bound(instanceId, className);
		p.tasks.put(instanceId, b);
		plan(p, b, next);
		return instanceId;
	}

	/** With removal on expiry a schedule that has no run left is removed. */
	public void setRemoveOnExpiry(String scheduleName, boolean remove) throws Exception {
		plan(scheduleName).removeOnExpiry = remove;
	}

	/** Saves the changed schedule and plans its tasks anew from its Periodic or Calendar row. */
	public void updateSchedule(DataObject schedule) throws Exception {
		DataAccess.update(schedule);
		Long id = (Long) schedule.getFirstValue("Schedule", "SCHEDULE_ID");
		Plan p = plans.get(id);
		if (p == null) {
			return;
		}
		p.timing = schedule.containsTable("Periodic") || schedule.containsTable("Calendar") ? schedule : timing(id);
		long now = System.currentTimeMillis();
		for (Bound b : p.tasks.values()) {
			cancel(b);
			long next = nextRun(p.timing, NONE, now);
			setScheduleTime(b.instanceId, next);
			plan(p, b, next);
		}
	}

	public void removeSchedule(Long scheduleId) throws Exception {
		Plan p = plans.remove(scheduleId);
		if (p != null) {
			p.tasks.values().forEach(Scheduler::cancel);
		}
		DataAccess.delete(new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
		DataAccess.delete(new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
	}

	public void unscheduleTaskInput(Long instanceId) throws Exception {
		for (Plan p : plans.values()) {
			Bound b = p.tasks.remove(instanceId);
			if (b != null) {
				cancel(b);
			}
		}
		DataAccess.delete(new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
	}

	/** Plans every scheduled task input found in the database (at server start). */
	public void start() throws Exception {
		List<Map<String, Object>> rows = HostDB.query("SELECT ti.INSTANCE_ID, s.SCHEDULE_ID, s.SCHEDULE_NAME, t.CLASS_NAME FROM Task_Input ti"
				+ " JOIN Schedule s ON s.SCHEDULE_ID = ti.SCHEDULE_ID JOIN TaskEngine_Task t ON t.TASK_ID = ti.TASK_ID");
		long now = System.currentTimeMillis();
		for (Map<String, Object> r : rows) {
			Long id = ((Number) r.get("SCHEDULE_ID")).longValue();
			Plan p = plans.computeIfAbsent(id, k -> new Plan(k, (String) r.get("SCHEDULE_NAME"), null));
			if (p.timing == null) {
				p.timing = timing(id);
			}
			Long instanceId = ((Number) r.get("INSTANCE_ID")).longValue();
			if (!p.tasks.containsKey(instanceId)) {
				Bound b = new Bound(instanceId, (String) r.get("CLASS_NAME"));
				p.tasks.put(instanceId, b);
				plan(p, b, nextRun(p.timing, NONE, now));
			}
		}
	}

	public void shutdown() {
		pools.values().forEach(ScheduledExecutorService::shutdownNow);
		pools.clear();
		plans.clear();
	}

	private Plan plan(String scheduleName) throws Exception {
		for (Plan p : plans.values()) {
			if (p.name.equals(scheduleName)) {
				return p;
			}
		}
		DataObject s = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, QueryConstants.EQUAL));
		if (!s.containsTable("Schedule")) {
			throw new TaskExecutionException("No schedule named " + scheduleName);
		}
		Long id = (Long) s.getFirstValue("Schedule", "SCHEDULE_ID");
		return plans.computeIfAbsent(id, k -> new Plan(k, scheduleName, timing(k)));
	}

	private static DataObject timing(Long scheduleId) {
		try {
			DataObject d = DataAccess.get("Periodic", new Criteria(new Column("Periodic", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			if (!d.containsTable("Periodic")) {
				d = DataAccess.get("Calendar", new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			}
			return d;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the timing of schedule " + scheduleId, e);
			return null;
		}
	}

	private static Long taskId(String taskName, String className) throws Exception {
		HostDB.update("INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) VALUES (?, ?) ON CONFLICT (TASK_NAME) DO UPDATE SET CLASS_NAME = EXCLUDED.CLASS_NAME", taskName, className);
		return ((Number) HostDB.query("SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = ?", taskName).get(0).get("TASK_ID")).longValue();
	}

	private void plan(Plan p, Bound b, long at) {
		if (at == NONE) {
			p.tasks.remove(b.instanceId);
			if (p.removeOnExpiry && p.tasks.isEmpty()) {
				try {
					removeSchedule(p.scheduleId);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Cannot remove the expired schedule " + p.name, e);
				}
			}
			return;
		}
		b.future = pool(null).schedule(() -> fire(p, b, at), Math.max(0, at - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
	}

	private void fire(Plan p, Bound b, long at) {
		if (p.tasks.get(b.instanceId) != b) {
			return;
		}
		try {
			DataObject d = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "INSTANCE_ID"), b.instanceId, QueryConstants.EQUAL));
			if (!d.containsTable("Task_Input")) {
				p.tasks.remove(b.instanceId);
				return;
			}
			if (enabled(p.scheduleId)) {
				run(b.className, new TaskContext(p.scheduleId, d.getFirstRow("Task_Input"), null));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot run task input " + b.instanceId + " of schedule " + p.name, e);
		}
		long next = NONE;
		try {
			next = nextRun(p.timing, at, System.currentTimeMillis());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the timing of schedule " + p.name, e);
		}
		setScheduleTime(b.instanceId, next);
		plan(p, b, next);
	}

	/** A schedule whose Scheduled_Task row has ADMIN_STATUS 4 is disabled. */
	private static boolean enabled(Long scheduleId) {
		try {
			DataObject d = DataAccess.get("Scheduled_Task", new Criteria(new Column("Scheduled_Task", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			return !d.containsTable("Scheduled_Task") || !Integer.valueOf(4).equals(d.getFirstValue("Scheduled_Task", "ADMIN_STATUS"));
		} catch (Exception e) {
			return true;
		}
	}

	private static void setScheduleTime(Long instanceId, long at) {
		try {
			DataObject d = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
			if (d.containsTable("Task_Input")) {
				Row r = d.getFirstRow("Task_Input");
				r.set("SCHEDULE_TIME", at == NONE ? null : new Timestamp(at));
				d.updateRow(r);
				DataAccess.update(d);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot record the next run of task input " + instanceId, e);
		}
	}

	/** The next run after lastRun (NONE before the first) that is not before now; NONE when there is none. */
	static long nextRun(DataObject timing, long lastRun, long now) throws DataAccessException {
		if (timing != null && timing.containsTable("Periodic")) {
			Row p = timing.getFirstRow("Periodic");
			long start = ((Timestamp) p.get("START_DATE")).getTime();
			long period = p.get("TIME_PERIOD") == null ? 0 : ((Number) p.get("TIME_PERIOD")).longValue() * unitMillis(p.get("UNIT_OF_TIME"));
			long t;
			if (lastRun == NONE && (start >= now || period <= 0)) {
				t = start;
			} else if (period <= 0) {
				return NONE;
			} else {
				long from = Math.max(now, lastRun == NONE ? now : lastRun + 1);
				t = from <= start ? start : start + ((from - start + period - 1) / period) * period;
			}
			Timestamp end = (Timestamp) p.get("END_DATE");
			return end != null && t > end.getTime() ? NONE : t;
		}
		if (timing != null && timing.containsTable("Calendar")) {
			Row c = timing.getFirstRow("Calendar");
			String freq = String.valueOf(c.get("REPEAT_FREQUENCY")).toLowerCase(Locale.ROOT);
			long tod = c.get("TIME_OF_DAY") == null ? 0 : ((Number) c.get("TIME_OF_DAY")).longValue() * (c.get("UNIT_OF_TIME") == null ? 60000 : unitMillis(c.get("UNIT_OF_TIME")));
			ZoneId zone = ZoneId.systemDefault();
			ZonedDateTime after = Instant.ofEpochMilli(Math.max(now, lastRun == NONE ? now : lastRun + 1)).atZone(zone);
			LocalDate day = after.toLocalDate();
			for (int i = 0; i < 800; i++, day = day.plusDays(1)) {
				boolean match = "daily".equals(freq)
						|| "weekly".equals(freq) && c.get("DAY_OF_WEEK") != null && day.getDayOfWeek() == DayOfWeek.of((((Number) c.get("DAY_OF_WEEK")).intValue() + 5) % 7 + 1)
						|| "monthly".equals(freq) && c.get("DATE_OF_MONTH") != null
						&& day.getDayOfMonth() == Math.min(((Number) c.get("DATE_OF_MONTH")).intValue(), day.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth());
				ZonedDateTime t = day.atStartOfDay(zone).plusNanos(tod * 1_000_000L);
				if (match && !t.isBefore(after)) {
					return t.toInstant().toEpochMilli();
				}
			}
		}
		return NONE;
	}

	private static long unitMillis(Object unit) {
		switch (String.valueOf(unit).toLowerCase(Locale.ROOT)) {
			case "minutes": return 60_000L;
			case "hours": return 3_600_000L;
			case "days": return 86_400_000L;
			default: return 1000L;
		}
	}

	private static void cancel(Bound b) {
		ScheduledFuture<?> f = b.future;
		if (f != null) {
			f.cancel(false);
		}
	}

	private static boolean run(String className, TaskContext context) {
		try {
			Object task = Class.forName(className).getDeclaredConstructor().newInstance();
			if (task instanceof Task) {
				((Task) task).executeTask(context);
			} else {
				task.getClass().getMethod("executeTask", TaskContext.class).invoke(task, context);
			}
			return true;
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.SEVERE, "Task " + className + " failed", e.getCause());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Task " + className + " failed", e);
		}
		return false;
	}

	private ScheduledExecutorService pool(String name) {
		return pools.computeIfAbsent(name == null ? "default" : name, n -> {
			AtomicInteger count = new AtomicInteger();
			ScheduledThreadPoolExecutor ex = new ScheduledThreadPoolExecutor(Integer.getInteger("ncm.taskengine.threads", 4), r -> {
				Thread t = new Thread(r, "taskengine-" + n + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			});
			ex.setRemoveOnCancelPolicy(true);
			return ex;
		});
	}
}
