#!/usr/bin/env python3
"""Stand-in for the blog behind the app, on localhost:8765.

Reads posts.json on every feed or database request and serves: /feed/ and
/category/<slug>/feed/ (RSS 2.0), /<slug>/feed/ (one post), /db/chromecastapps.db (the Sugar
database built from the posts), the same under /storage/ (Firebase Storage stand-in), /geoip
(geoip.csv lookup of the caller), /generate_204 and the posts' pictures from images/:
/images/<name>, /resized/<dimensions>/<Base64 of /images/<name>>.jpg (the same picture: this
stand-in does not resize) and the video thumbnails /vi/<video id>/hqdefault.jpg
(images/<video id>.png). Proxy-form requests (http://host/path) are served by their path.
"""
import base64
import binascii
import csv
import email.utils
import errno
import ipaddress
import json
import os
import re
import socket
import sqlite3
import sys
import tempfile
import threading
import unicodedata
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse
from xml.sax.saxutils import escape, quoteattr

PORT = 8765
BASE = "http://localhost:%d" % PORT
HERE = os.path.dirname(os.path.abspath(__file__))
SUGAR_VERSION = 1  # the manifest's Sugar VERSION meta-data

# Sugar 1.5 schema of AppArticle, AppCategory, AppArticleCategoryNM (fields in declaration order).
SCHEMA = """
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE IF NOT EXISTS APP_ARTICLE ( ID INTEGER PRIMARY KEY AUTOINCREMENT , TITLE TEXT, APP_TITLE TEXT,
 CONTENT TEXT, LINK TEXT, GUID TEXT, DESCRIPTION TEXT, IS_NEW INTEGER, CHECKED INTEGER, DISABLED INTEGER,
 AUTHOR TEXT, THUMBNAIL TEXT, YOUTUBE_ID TEXT, DATE TEXT, PACKAGE_ID TEXT, PUB_DATE TEXT, TOTAL_SECONDS INTEGER,
 PLAYED_SECONDS INTEGER, RATING TEXT, VERSION TEXT, NOT_AVAILABLE_COUNTRIES TEXT );
CREATE TABLE IF NOT EXISTS APP_CATEGORY ( ID INTEGER PRIMARY KEY AUTOINCREMENT , NAME TEXT );
CREATE TABLE IF NOT EXISTS APP_ARTICLE_CATEGORY_NM ( ID INTEGER PRIMARY KEY AUTOINCREMENT , APP_ARTICLEID INTEGER,
 APP_CATEGORYID INTEGER );
"""


def load_posts():
    with open(os.path.join(HERE, "posts.json"), encoding="utf-8") as f:
        posts = json.load(f)
    return sorted(posts, key=lambda p: p["date"], reverse=True)


def when(post):
    return datetime.fromisoformat(post["date"].replace("Z", "+00:00"))


def link(post):
    return "%s/%s/" % (BASE, post["slug"])


def image(post):
    return "%s/images/%s.png" % (BASE, post["slug"])


def strip_accents(text):
    # as the app does before storing a category: NFD, then drop combining marks
    return re.sub("[\u0300-\u036f]+", "", unicodedata.normalize("NFD", text))


def slugify(text):
    return re.sub("[^a-z0-9]+", "-", strip_accents(text).lower()).strip("-")


def cdata(text):
    return "<![CDATA[%s]]>" % text.replace("]]>", "]]]]><![CDATA[>")


def rss(posts, title, description):
    items = []
    for p in posts:
        fields = [
            "<title>%s</title>" % escape(p["title"]),
            "<link>%s</link>" % link(p),
            '<guid isPermaLink="true">%s</guid>' % link(p),
            "<pubDate>%s</pubDate>" % email.utils.format_datetime(when(p)),
            "<author>%s</author>" % escape(p["author"]),
        ]
        fields += ["<category>%s</category>" % cdata(c) for c in p["categories"]]
        fields += [
            "<description>%s</description>" % cdata(p["description"]),
            "<content:encoded>%s</content:encoded>" % cdata(p["content"]),
            '<media:content url=%s medium="image"/>' % quoteattr(image(p)),
        ]
        fields += ["<%s>%s</%s>" % (k, escape(p[k]), k) for k in
                   ("package", "app_title", "not_available_countries", "rating", "version", "youtube_id")]
        items.append("<item>\n  %s\n</item>" % "\n  ".join(fields))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n'
            '<rss version="2.0" xmlns:content="http://purl.org/rss/1.0/modules/content/"'
            ' xmlns:media="http://search.yahoo.com/mrss/">\n<channel>\n'
            "<title>%s</title>\n<link>%s/</link>\n<description>%s</description>\n<language>en</language>\n%s\n"
            "</channel>\n</rss>\n" % (escape(title), BASE, escape(description), "\n".join(items))).encode("utf-8")


def text(value):
    # jsoup's text(): whitespace runs collapsed, trimmed
    return " ".join(value.split())


def build_db(posts):
    """The rows UILApplication.updateAppArticles(doc) would store for this feed, in feed order."""
    fd, path = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    try:
        con = sqlite3.connect(path)
        con.executescript(SCHEMA)
        categories = {}
        for p in posts:
            row = {
                "TITLE": text(p["title"]), "APP_TITLE": text(p["app_title"]), "CONTENT": text(p["content"]),
                "LINK": link(p), "GUID": link(p), "DESCRIPTION": text(p["description"]),
                "IS_NEW": 1, "CHECKED": 1, "DISABLED": 0, "AUTHOR": text(p["author"]), "THUMBNAIL": image(p),
                "YOUTUBE_ID": text(p["youtube_id"]),
                "DATE": when(p).astimezone().strftime("%Y-%m-%d %H:%M:%S.000"),
                "PACKAGE_ID": text(p["package"]), "PUB_DATE": email.utils.format_datetime(when(p)),
                "TOTAL_SECONDS": 0, "PLAYED_SECONDS": 0, "RATING": text(p["rating"]),
                "VERSION": text(p["version"]), "NOT_AVAILABLE_COUNTRIES": text(p["not_available_countries"]),
            }
            article_id = con.execute("INSERT INTO APP_ARTICLE (%s) VALUES (%s)" % (
                ",".join(row), ",".join("?" * len(row))), list(row.values())).lastrowid
            for c in p["categories"]:
                name = strip_accents(text(c))
                if name not in categories:
                    categories[name] = con.execute("INSERT INTO APP_CATEGORY (NAME) VALUES (?)", (name,)).lastrowid
                con.execute("INSERT INTO APP_ARTICLE_CATEGORY_NM (APP_ARTICLEID, APP_CATEGORYID) VALUES (?,?)",
                            (article_id, categories[name]))
        con.execute("PRAGMA user_version = %d" % SUGAR_VERSION)
        con.commit()
        con.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        os.remove(path)


def geoip(address):
    ip = ipaddress.ip_address(address.split("%")[0])
    if ip.version == 6 and ip.ipv4_mapped:
        ip = ip.ipv4_mapped
    with open(os.path.join(HERE, "geoip.csv"), encoding="utf-8") as f:
        for row in csv.DictReader(f):
            if ip in ipaddress.ip_network(row["network"]):
                return {"country_code": row["country_code"], "country_name": row["country_name"]}
    return {"country_code": "", "country_name": ""}


class Handler(BaseHTTPRequestHandler):
    server_version = "StandInBlog/1.0"

    def do_GET(self):
        path = urlparse(self.path).path
        if path.startswith("/storage/"):
            path = path[len("/storage"):]
        m = re.fullmatch(r"/resized/[^/]+/(.+)\.jpg", path)
        if m:
            try:
                path = base64.b64decode(m.group(1), validate=True).decode("utf-8")
            except (binascii.Error, UnicodeDecodeError):
                path = ""
        m = re.fullmatch(r"/vi/([^/]+)/hqdefault\.jpg", path)
        if m:
            path = "/images/%s.png" % m.group(1)
        m = re.fullmatch(r"/images/([^/]+)", path)
        if m and os.path.isfile(os.path.join(HERE, "images", m.group(1))):
            with open(os.path.join(HERE, "images", m.group(1)), "rb") as f:
                return self.answer(200, f.read(), "image/png")
        if path == "/generate_204":
            return self.answer(204, b"", None)
        if path == "/geoip":
            return self.answer(200, json.dumps(geoip(self.client_address[0])).encode(), "application/json")
        posts = load_posts()
        if path == "/feed/":
            return self.answer(200, rss(posts, "Chromecast Apps", "Apps and videos for your Chromecast"),
                               "application/rss+xml; charset=UTF-8")
        if path == "/db/chromecastapps.db":
            return self.answer(200, build_db(posts), "application/octet-stream")
        m = re.fullmatch(r"/category/([^/]+)/feed/", path)
        if m:
            chosen = [p for p in posts if m.group(1) in [slugify(c) for c in p["categories"]]]
            if chosen:
                return self.answer(200, rss(chosen, "Chromecast Apps: " + chosen[0]["categories"][0], ""),
                                   "application/rss+xml; charset=UTF-8")
        m = re.fullmatch(r"/([^/]+)/feed/", path)
        if m:
            chosen = [p for p in posts if p["slug"] == m.group(1)]
            if chosen:
                # empty channel description: the app reads "description" over the whole document
                return self.answer(200, rss(chosen, chosen[0]["title"], ""), "application/rss+xml; charset=UTF-8")
        self.answer(404, b"Not found\n", "text/plain")

    def answer(self, code, body, content_type):
        self.send_response(code)
        if content_type:
            self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    do_HEAD = do_GET

    def log_message(self, fmt, *args):
        sys.stderr.write("server: %s %s\n" % (self.client_address[0], fmt % args))


class V6Server(ThreadingHTTPServer):
    address_family = socket.AF_INET6


def main():
    try:
        servers = [ThreadingHTTPServer(("127.0.0.1", PORT), Handler)]
    except OSError as e:
        if e.errno == errno.EADDRINUSE:
            print("server: port %d already in use, another instance is serving" % PORT)
            return 0
        raise
    try:
        servers.append(V6Server(("::1", PORT), Handler))
    except OSError:
        pass  # no IPv6 loopback here
    print("server: serving %s" % BASE, flush=True)
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass
    return 0


if __name__ == "__main__":
    sys.exit(main())
