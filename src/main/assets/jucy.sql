-- Source of assets/jucy.db, the places database the app copies on first start.
-- Rebuild with: rm -f jucy.db && sqlite3 jucy.db < jucy.sql
-- cat.flags bits: 2 show on menu, 4 major (add-place picker), 8 others (facility picker),
-- 16 do not show, 32 facility, 128 hide "something wrong", 512 users may comment/add info.
PRAGMA page_size = 1024;

CREATE TABLE poi (
	_id INTEGER PRIMARY KEY,
	name TEXT,
	latitude REAL,
	longitude REAL,
	priority REAL DEFAULT 0,
	address TEXT,
	contact TEXT,
	hours TEXT,
	fees TEXT,
	details_en TEXT,
	directions TEXT,
	comment TEXT,
	website TEXT,
	image TEXT NOT NULL DEFAULT '',
	rating TEXT,
	status TEXT,
	begins TEXT,
	ends TEXT,
	expires TEXT,
	icon TEXT,
	show_booking_link INTEGER DEFAULT 0,
	favorite INTEGER DEFAULT 0
);

CREATE TABLE cat (
	_id INTEGER PRIMARY KEY,
	parent__id INTEGER NOT NULL DEFAULT 0,
	icon__id INTEGER NOT NULL DEFAULT 0,
	display TEXT,
	display_full TEXT NOT NULL DEFAULT '',
	subtitle TEXT NOT NULL DEFAULT '',
	coef REAL NOT NULL DEFAULT 0,
	flags INTEGER NOT NULL DEFAULT 0,
	custom TEXT NOT NULL DEFAULT '',
	cat_image TEXT,
	cat_add TEXT,
	add_info TEXT,
	icon_id INTEGER,
	parent_id INTEGER,
	priority_list INTEGER DEFAULT 0
);

CREATE TABLE poicat (
	_id INTEGER PRIMARY KEY,
	major INTEGER DEFAULT 0,
	poi__id INTEGER,
	cat__id INTEGER,
	UNIQUE (poi__id, cat__id)
);

CREATE TABLE user_input (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	content TEXT,
	isSent INTEGER DEFAULT 0,
	type TEXT
);

CREATE TABLE user_comment (
	_id INTEGER PRIMARY KEY,
	poi_id INTEGER,
	user_id INTEGER,
	comment_text_en TEXT,
	reply_text_en TEXT,
	modified INTEGER,
	rating TEXT
);

CREATE TABLE status (
	update_id INTEGER,
	db_version INTEGER
);

CREATE TABLE app_cat_flags (
	_id INTEGER PRIMARY KEY,
	app_id INTEGER,
	cat_id INTEGER,
	flags INTEGER
);

INSERT INTO status (update_id, db_version) VALUES (0, 74);

INSERT INTO cat (_id, parent__id, icon__id, display, display_full, subtitle, coef, flags, icon_id, parent_id, priority_list) VALUES
	(1, 0, 11, 'Campsites', 'Campsites', 'Including freedom camping', 50, 518, 11, 0, 50),
	(2, 0, 12, 'Holiday parks', 'Holiday parks', '', 40, 518, 12, 0, 40),
	(3, 0, 13, 'Petrol stations', 'Petrol stations', '', 30, 134, 13, 0, 30),
	(4, 0, 14, 'Dump stations', 'Dump stations', 'Waste water disposal', 20, 518, 14, 0, 20),
	(5, 0, 15, 'Free Wi-Fi', 'Free Wi-Fi', '', 10, 14, 15, 0, 10),
	(6, 0, 16, 'Toilets', 'Toilets', '', 0, 40, 16, 0, 0),
	(7, 0, 17, 'Showers', 'Showers', '', 0, 40, 17, 0, 0),
	(8, 0, 18, 'Drinking water', 'Drinking water', '', 0, 40, 18, 0, 0);

INSERT INTO poi (_id, name, latitude, longitude, priority, address, contact, hours, fees, details_en, directions, comment, website, image, icon, show_booking_link) VALUES
	(101, 'Rimu Creek Campsite', -42.948, 171.564, 1, 'State Highway 73, Arthur''s Pass', '', 'Open all year', '$10 per adult', 'A quiet bush campsite beside the creek, with flat grassy sites.', 'Turn off 2 km north of the village.', 'Sandflies at dusk.', '', '', '11', 0),
	(102, 'Kowhai Bay Holiday Park', -42.401, 173.682, 2, '12 Esplanade, Kaikoura', '03 555 0102', '8am - 8pm', 'Powered sites from $25', 'Family-run park a short walk from the beach, with a camp kitchen and laundry.', '', '', 'https://www.example.com/kowhai-bay', 'http://app-host.example/images/poi/poi_102.png', '12', 1),
	(103, 'Harbourside Fuel Stop', -41.276, 174.783, 3, '40 Aotea Quay, Wellington', '04 555 0103', '6am - 10pm', '', 'Petrol, diesel and LPG refills near the ferry terminal.', '', '', '', '', '13', 0),
	(104, 'Riverbend Dump Station', -38.687, 176.070, 4, 'Riverside Road, Taupo', '', '24 hours', 'Free', 'Dump station with a fresh water tap for motorhomes and caravans.', 'Behind the public car park.', '', '', '', '14', 0),
	(105, 'Lakefront Library', -44.699, 169.136, 5, '5 Ardmore Street, Wanaka', '03 555 0105', '9am - 5pm', 'Free', 'Free Wi-Fi for visitors during opening hours.', '', '', 'https://www.example.com/lakefront-library', '', '15', 0),
	(106, 'Tasman Sands Holiday Park', -41.275, 173.233, 6, '70 Beach Road, Nelson', '03 555 0106', '8am - 9pm', 'Cabins from $80', 'Sheltered sites close to the sand, with hot showers and a playground.', '', '', 'https://www.example.com/tasman-sands', '', '12', 0),
	(107, 'Pukeko Flat Freedom Camp', -35.725, 174.324, 7, 'Harbour Road, Whangarei', '', 'Open all year', 'Free, two nights at most', 'Freedom camping for self-contained vehicles only.', '', 'Please take your rubbish with you.', '', '', '11', 0),
	(108, 'Southern Lights Fuel', -46.413, 168.353, 8, '210 Tay Street, Invercargill', '03 555 0108', '24 hours', '', 'Fuel, snacks and a car wash on the way to Bluff.', '', '', '', '', '13', 0);

INSERT INTO poicat (major, poi__id, cat__id) VALUES
	(1, 101, 1), (0, 101, 6), (0, 101, 8),
	(1, 102, 2), (0, 102, 6), (0, 102, 7),
	(1, 103, 3), (0, 103, 6),
	(1, 104, 4), (0, 104, 8),
	(1, 105, 5),
	(1, 106, 2), (0, 106, 6), (0, 106, 7),
	(1, 107, 1), (0, 107, 6),
	(1, 108, 3);
