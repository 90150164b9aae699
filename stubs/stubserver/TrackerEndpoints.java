// Stand-in server, GPS tracker (stands in for api.dogtrack.example: binding a tracker device to
// the user and the positions it reported).
package stubserver;

import static stubserver.StandInServer.ROUTES;
import static stubserver.StandInServer.data;
import static stubserver.StandInServer.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data.Device;
import stubserver.Data.Position;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Req;

class TrackerEndpoints {

	static void register() {
		ROUTES.put("/api/v2/devices/create", TrackerEndpoints::create);
		ROUTES.put("/api/v2/devices/positions", TrackerEndpoints::positions);
	}

	/** Binds a device to the user; a device not seen before is recorded. */
	static Object create(Req r) {
		String uuid = r.uuid(), id = r.str("device_id");
		Device device = null;
		for (Device d : data.devices) {
			if (d.id.equals(id)) {
				device = d;
			}
		}
		if (device == null) {
			device = new Device();
			device.id = id;
			data.devices.add(device);
		}
		device.uuid = uuid;
		device.phone = r.str("phone");
		return ok("");
	}

	/**
	 * The positions the user's device reported from start_time to the end of end_time's day, oldest
	 * first; with is_now=1 only the latest of them.
	 */
	static Object positions(Req r) {
		String uuid = r.uuid(), id = r.str("device_id");
		long from = StandInServer.millis(r.str("start_time"));
		long to = StandInServer.millis(r.str("end_time")) + 86400000L;
		boolean now = r.flag("is_now");
		for (Device d : data.devices) {
			if (d.id.equals(id) && uuid.equals(d.uuid)) {
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Position p : d.positions) {
					if (p.at >= from && p.at < to) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("latitude", p.lat);
						item.put("longitude", p.lng);
						item.put("time", StandInServer.time(p.at));
						if (now) {
							items.clear();
						}
						items.add(item);
					}
				}
				Map<String, Object> answer = new HashMap<String, Object>();
				answer.put("items", items);
				return ok(answer);
			}
		}
		throw new Fail("unknown device_id " + id);
	}
}
