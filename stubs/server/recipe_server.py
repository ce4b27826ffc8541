#!/usr/bin/env python3
"""Stand-in for the app's recipe server, which can't be had: serves the recipes in recipes.json.

Start: python3 recipe_server.py PORT (on 127.0.0.1). Answers, all computed from the request:
  /categories                                       the categories with their selectable items
  /search?keyword=&limit=&offset=                   recipes whose name or ingredients hold the keyword
  /recipes?ids=[11, 21]&calo_max=&calo_min=&limit=&offset=
                                                    recipes with any of the item ids, calories in bounds
  /recipe?id=                                       one recipe's detail; an unknown id is a 404
  /images/<name>.png                                a picture in a colour taken from the name
Lists are {"list": [...], "toTal": all matches}; errors are a plain-text message.
"""
import json, os, re, struct, sys, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "recipes.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def info(recipe):
    item = '<li class="teaser-item__info-item teaser-item__info-item--%s">%s</li>'
    return "<ul>" + item % ("total-time", recipe["time"]) + item % ("skill-level", recipe["skill"]) + "</ul>"


def summary(recipe):
    return {"id": recipe["id"], "name": recipe["name"], "des": recipe["des"],
            "image": "images/%s.png" % recipe["id"], "info": info(recipe)}


def detail(recipe):
    return dict(summary(recipe), ingredient=", ".join(recipe["ingredients"]),
                list_ingredient=recipe["ingredients"], time_detail=recipe["time"],
                method="<ol>" + "".join("<li>%s</li>" % step for step in recipe["method"]) + "</ol>",
                nutrition="<p>%d kcal per serving</p>" % recipe["calories"])


def page(recipes, query):
    limit, offset = int(query.get("limit", "20")), int(query.get("offset", "0"))
    return {"list": [summary(r) for r in recipes[offset:offset + limit]], "toTal": len(recipes)}


def png(name):
    r, g, b = zlib.crc32(name.encode()).to_bytes(4, "big")[:3]
    rows = (b"\0" + bytes([r, g, b]) * 16) * 16
    chunk = lambda kind, body: struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def answer(path, query):
    if path == "/categories":
        return 200, DATA["categories"]
    if path == "/search":
        keyword = query.get("keyword", "").lower()
        return 200, page([r for r in DATA["recipes"] if keyword in r["name"].lower()
                          or any(keyword in i.lower() for i in r["ingredients"])], query)
    if path == "/recipes":
        ids = set(re.findall(r"\d+", query.get("ids", "")))
        low, high = float(query.get("calo_min", "0")), float(query.get("calo_max", "1e9"))
        return 200, page([r for r in DATA["recipes"] if ids & set(r["items"])
                          and low <= r["calories"] <= high], query)
    if path == "/recipe":
        for recipe in DATA["recipes"]:
            if recipe["id"] == query.get("id"):
                return 200, detail(recipe)
        return 404, "Recipe not found"
    return 404, "Not found: " + path


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if re.fullmatch(r"/images/[\w-]+\.png", url.path):
            self.reply(200, "image/png", png(url.path))
            return
        try:
            code, body = answer(url.path, {k: v[0] for k, v in parse_qs(url.query).items()})
        except ValueError as e:
            code, body = 400, "Bad request: %s" % e
        if code == 200:
            self.reply(code, "application/json", json.dumps(body).encode())
        else:
            self.reply(code, "text/plain; charset=utf-8", body.encode())

    def reply(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("recipe server on port %d" % server.server_port, flush=True)
    server.serve_forever()
