#!/usr/bin/env python3
"""Stand-in for the app's API server (the real server cannot be had).

Serves the API contract of the Secondary Sales Force app under /api/ on 127.0.0.1, using only the
Python standard library. State lives in memory, seeded from a JSON data file; done actions, new
shops and seen badges are stored and returned on later calls; the regulations acceptance is only
recorded.

Run:  python3 stubs/api_server.py [--port 18089] [--data stubs/api_data.json]
Prints "listening on 127.0.0.1:PORT" once ready. Every call except login and photos needs the
header "Authorization: <salesman apikey>"; otherwise HTTP 401 with a top-level "code".
Action photos: the action's "photo" field names a PNG file relative to this script's folder.
"""
import argparse
import copy
import json
import os
import re
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SESSION_OVER = {"code": 401, "message": "Sesja wygasła, zaloguj się ponownie"}
PROFILE_KEYS = ("id", "apikey", "name", "lastname", "email", "phone", "street", "home_nr", "city",
                "post_code", "admin_id")
SYNC_COPIED = ("shops", "actions", "labels", "real_done_actions", "badges", "messages", "rank", "user_points",
               "dashboard_urls", "logo_url", "picture_url", "color", "badges_feature_on")


def now():
    """The current time in the API's date format, e.g. 2026-12-01T10:15:00+0100."""
    return datetime.now().astimezone().strftime("%Y-%m-%dT%H:%M:%S%z")


def next_id(rows):
    return max([r["id"] for r in rows] or [0]) + 1


class ApiError(Exception):
    """A refusal: answered as {"data": [], "errors": {...}} with the code as HTTP status."""

    def __init__(self, code, name, message):
        super().__init__(message)
        self.code, self.name, self.message = code, name, message


class Api:
    """The server's state and the work behind each endpoint."""

    def __init__(self, data):
        self.db = copy.deepcopy(data)
        self.db.setdefault("regulations_accepted", None)
        for row in self.db["done_actions"]:
            row.setdefault("photo", None)
        self.lock = threading.Lock()

    def authorized(self, key):
        return bool(key) and key == self.db["salesman"]["apikey"]

    def find(self, table, value, what):
        try:
            wanted = int(value)
        except (TypeError, ValueError):
            raise ApiError(400, "Bad Request", "Nieprawidłowy identyfikator: %s" % what)
        for row in self.db[table]:
            if row["id"] == wanted:
                return row
        raise ApiError(404, "Not Found", "Nie znaleziono: %s %d" % (what, wanted))

    def login(self, form):
        login, password = form.get("login", "").strip(), form.get("password", "")
        if not login or not password:
            raise ApiError(400, "Bad Request", "Podaj login i hasło")
        man = self.db["salesman"]
        if login != man["login"] or password != man["password"]:
            raise ApiError(401, "Unauthorized", "Nieprawidłowy login lub hasło")
        return {k: str(man[k]) for k in PROFILE_KEYS}

    def check(self, form):
        return {"rules_version": self.db["rules_version"], "user_active": self.db["user_active"],
                "user_banned": self.db["user_banned"], "app_version": self.db["app_version"]}

    def get_regulations(self, form):
        return {"Regulations": self.db["regulations"]}

    def accept_regulations(self, form):
        with self.lock:
            self.db["regulations_accepted"] = {"version": self.db["rules_version"], "date": now()}
        return {"message": "Regulamin został zaakceptowany"}

    def sync(self, form):
        with self.lock:
            out = {k: copy.deepcopy(self.db[k]) for k in SYNC_COPIED}
            out["done_actions"] = [{k: d[k] for k in ("id", "action_id", "shop_id", "date")}
                                   for d in self.db["done_actions"]]
        return out

    def history(self, form):
        with self.lock:
            return [{"id": d["id"], "action_id": d["action_id"], "shop_id": d["shop_id"],
                     "date": d["date"], "has_photo": bool(d["photo"])}
                    for d in self.db["done_actions"]]

    def done(self, form):
        action = self.find("actions", form.get("action_id"), "akcja")
        shop = self.find("shops", form.get("shop_id"), "punkt sprzedaży")
        count = int(form.get("action_count") or 1)
        photo = form.get("photo") or None
        ids = []
        with self.lock:
            date = now()
            for _ in range(count):
                row = {"id": next_id(self.db["done_actions"]), "action_id": action["id"],
                       "shop_id": shop["id"], "date": date, "photo": photo}
                self.db["done_actions"].append(row)
                ids.append(row["id"])
        return {"message": "Zapisano wykonanie akcji (%d)" % len(ids)}

    def add_shop(self, form):
        name = form.get("name", "").strip()
        if not name:
            raise ApiError(400, "Bad Request", "Podaj nazwę punktu sprzedaży")
        try:
            lat, lng = float(form.get("lat", "")), float(form.get("lng", ""))
        except ValueError:
            raise ApiError(400, "Bad Request", "Brak współrzędnych punktu sprzedaży")
        with self.lock:
            shop = {"id": next_id(self.db["shops"]), "name": name, "nip": "", "description": "",
                    "lat": lat, "lng": lng}
            for k in ("street", "street_nr", "city", "postal"):
                shop[k] = form.get(k, "").strip()
            self.db["shops"].append(shop)
        return {"message": "Dodano punkt sprzedaży: %s" % name}

    def badge_seen(self, form):
        badge = self.find("badges", form.get("badge_id"), "odznaka")
        with self.lock:
            badge["viewed"] = 1
        return {"message": "Odznaka oznaczona jako obejrzana"}

    def photo_path(self, action_id):
        """The PNG file of an action, or None when it has none."""
        action = self.find("actions", action_id, "akcja")
        if not action.get("photo"):
            return None
        path = os.path.join(HERE, action["photo"])
        return path if os.path.isfile(path) else None


ROUTES = {  # (method, path) -> (Api method name, needs the API key)
    ("POST", "salesmen/login.json"): ("login", False),
    ("GET", "salesmen/check.json"): ("check", True),
    ("GET", "regulations.json"): ("get_regulations", True),
    ("POST", "regulations.json"): ("accept_regulations", True),
    ("GET", "sync.json"): ("sync", True),
    ("GET", "done_actions.json"): ("history", True),
    ("POST", "actions/done.json"): ("done", True),
    ("POST", "shops.json"): ("add_shop", True),
    ("POST", "badges/seen.json"): ("badge_seen", True),
}
PHOTO = re.compile(r"^photos/get/Actions/([^/]+)$")


class Handler(BaseHTTPRequestHandler):
    api = None  # set in main()

    def send_json(self, status, body):
        raw = json.dumps(body).encode("ascii")  # \u escapes: safe whatever charset the client reads
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def refuse(self, err):
        self.send_json(err.code, {"data": [], "errors": {"code": err.code, "name": err.name,
                                                         "message": err.message}})

    def handle_call(self, method):
        url = urlsplit(self.path)
        path = url.path[len("/api/"):] if url.path.startswith("/api/") else None
        form = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if method == "POST":
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length).decode("utf-8", "replace")
            form.update({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})
        try:
            match = PHOTO.match(path or "")
            if method == "GET" and match:
                return self.send_photo(match.group(1))
            route = ROUTES.get((method, path))
            if route is None:
                raise ApiError(404, "Not Found", "Nieznany adres: %s %s" % (method, url.path))
            name, needs_key = route
            if needs_key and not self.api.authorized(self.headers.get("Authorization")):
                return self.send_json(401, SESSION_OVER)
            self.send_json(200, {"data": getattr(self.api, name)(form), "errors": None})
        except ApiError as err:
            self.refuse(err)

    def send_photo(self, action_id):
        path = self.api.photo_path(action_id)
        if path is None:
            raise ApiError(404, "Not Found", "Akcja nie ma zdjęcia")
        with open(path, "rb") as f:
            raw = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "image/png")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=18089)
    parser.add_argument("--data", default=os.path.join(HERE, "api_data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.api = Api(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
