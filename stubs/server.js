// Stand-in for the registration service and the institute's web service, for local runs and tests.
// Plain Node (http, fs, url, crypto only). Data comes from data.json; everything received is kept in memory
// and every request is appended as one JSON line to the request log.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const url = require('url');
const crypto = require('crypto');

const PORT = Number(process.env.STUB_PORT || 8089);
const AZURITE_PORT = Number(process.env.AZURITE_PORT || 10000);
const DATA_FILE = process.env.STUB_DATA || path.join(__dirname, 'data.json');
const LOG_FILE = process.env.STUB_LOG || path.join(__dirname, 'requests.log');
// The well-known key of Azurite's development account.
const AZURITE_KEY = 'Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==';

const data = JSON.parse(fs.readFileSync(DATA_FILE, 'utf8'));

// Everything received is kept here.
const store = {
  tokens: {},   // token -> { customerId, userName }
  videos: [],   // { id, customerId, ...body }
  bookmarks: [],
  signups: [],
  reports: [],
};
let nextVideoId = 1001;
let nextBookmarkId = 1;
let nextSignupId = 1;

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

function parseBody(text) {
  if (text === '') return null;
  try { return JSON.parse(text); } catch (e) { return text; }
}

function isObject(v) {
  return v !== null && typeof v === 'object' && !Array.isArray(v);
}

function findUser(institute, userName) {
  const name = String(userName || '').toLowerCase();
  return institute.users.find((u) => u.userName.toLowerCase() === name);
}

// A user's "omit" lists the answers (by the route's last part, e.g. "authenticate") sent without their
// Params, so that the app's handling of incomplete answers can be tried.
function omit(user, answer, body) {
  if ((user.omit || []).includes(answer)) delete body.Params;
  return body;
}

// The user behind a valid Authorization-Token for this institute and this UserName, or undefined.
function authorisedUser(institute, headers) {
  const issued = store.tokens[headers['authorization-token'] || ''];
  if (!issued || issued.customerId !== institute.customerId) return undefined;
  const user = findUser(institute, headers['username']);
  if (!user || user.userName !== issued.userName) return undefined;
  return user;
}

// ---- registration service ----

function lookUpInstitute(req, res, query) {
  const key = String(query.license || '').trim();
  const institute = data.institutes.find((i) => i.registrationKey === key);
  if (!institute) return send(res, 200, { Customers: [] });
  const host = req.headers.host || `127.0.0.1:${PORT}`;
  send(res, 200, {
    Customers: [{
      CustomerId: institute.customerId,
      WebServiceURL: `http://${host}/institutes/${institute.customerId}`,
      LogoPath: institute.logoPath,
      Name: institute.name,
      ProductType: institute.productType,
      ForgorPassword: institute.forgotPassword,
      SchoolId: institute.schoolId,
    }],
  });
}

function reportIssue(res, body) {
  if (!isObject(body)) return send(res, 400, { status: '400', exceptionMessage: 'The report is empty.' });
  store.reports.push(body);
  send(res, 200, {
    status: '202',
    exceptionMessage: `Thank you, your report was received (#${store.reports.length}).`,
  });
}

// ---- institute web service ----

function issueToken(institute, res, headers) {
  const user = findUser(institute, headers['username']);
  if (!user) return send(res, 200, { Message: 'No account exists for this user name.' });
  if (user.password !== headers['userpassword']) return send(res, 200, { Message: 'The password is incorrect.' });
  const token = crypto.randomBytes(24).toString('hex');
  store.tokens[token] = { customerId: institute.customerId, userName: user.userName };
  send(res, 200, omit(user, 'token', { Message: 'token generated', Params: { TokenValue: token } }));
}

function authenticate(user, res) {
  send(res, 200, omit(user, 'authenticate', {
    Params: {
      Id: user.id,
      FirstName: user.firstName,
      LastName: user.lastName,
      Email: user.email,
      ProfileImage: user.profileImage,
      ProfileRoles: [{
        SubscriberId: user.subscriberId,
        LocationId: user.locationId,
        FirstName: user.firstName,
        LastName: user.lastName,
      }],
    },
  }));
}

function ftpInfo(institute, user, res) {
  const blob = `http://127.0.0.1:${AZURITE_PORT}/devstoreaccount1`;
  send(res, 200, omit(user, 'getftpinfo', {
    Params: {
      URL: institute.ftp.URL,
      UserName: institute.ftp.UserName,
      Password: institute.ftp.Password,
      DefaultFolder: institute.ftp.DefaultFolder,
      AzureConnectionString: `DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;AccountKey=${AZURITE_KEY};BlobEndpoint=${blob};`,
      AzureRootHttp: blob,
    },
  }));
}

function saveVideo(institute, res, body) {
  const fields = isObject(body) ? body : {};
  if (!fields.Path) return send(res, 200, { Message: 'Path is required', Params: { Id: '0' } });
  const id = String(nextVideoId++);
  store.videos.push({ ...fields, id, customerId: institute.customerId });
  send(res, 200, { Message: 'video saved', Params: { Id: id } });
}

function saveBookmark(institute, res, body) {
  const fields = isObject(body) ? body : {};
  const video = store.videos.find((v) => v.customerId === institute.customerId && v.id === String(fields.VideoId));
  if (!video) return send(res, 200, { Message: 'Unknown video', Params: { Id: '0' } });
  const id = String(nextBookmarkId++);
  store.bookmarks.push({ ...fields, id, customerId: institute.customerId });
  send(res, 200, { Message: 'bookmark saved', Params: { Id: id } });
}

function homePageInfo(institute, res) {
  send(res, 200, { NameLogoResult: { InstituteName: institute.name, ClientLogo: institute.logoPath } });
}

function register(institute, res, body) {
  const fields = isObject(body) ? body : {};
  const first = String(fields.FirstName || '').trim();
  const last = String(fields.LastName || '').trim();
  const email = String(fields.Email || '').trim();
  if (!first || !last || !/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(email)) {
    return send(res, 200, { Message: 'First name, last name and a valid e-mail are required.' });
  }
  const taken = (e) => String(e).toLowerCase() === email.toLowerCase();
  const known = institute.users.some((u) => taken(u.email)) ||
    store.signups.some((s) => s.customerId === institute.customerId && taken(s.Email));
  if (known) return send(res, 200, { Message: 'This e-mail is already registered.' });
  const id = String(nextSignupId++);
  store.signups.push({ ...fields, id, customerId: institute.customerId });
  send(res, 200, {
    Message: `Thank you, ${first}. Your registration was received; you will get an e-mail when your account is ready.`,
    Params: { Id: id },
  });
}

// Routes below /institutes/<customerId>/
function instituteRoute(institute, req, res, route, body) {
  const h = req.headers;
  const key = `${req.method} ${route}`;
  if (key === 'POST /api/token') return issueToken(institute, res, h);
  if (key === 'GET /Framework.svc/FrameworkRest/GetHomePageInfo') return homePageInfo(institute, res);
  if (key === 'POST /api/registration') return register(institute, res, body);

  const guarded = ['GET /api/authenticate', 'GET /api/parameters/getftpinfo',
    'POST /api/videos', 'POST /api/VideoBookmarks/PostVideoBookmark'];
  if (!guarded.includes(key)) return send(res, 404, { Message: 'Not found' });
  const user = authorisedUser(institute, h);
  if (!user) return send(res, 401, { Message: 'Not authorised' });
  if (key === 'GET /api/authenticate') return authenticate(user, res);
  if (key === 'GET /api/parameters/getftpinfo') return ftpInfo(institute, user, res);
  if (key === 'POST /api/videos') return saveVideo(institute, res, body);
  return saveBookmark(institute, res, body);
}

function handle(req, res, pathname, query, body) {
  if (req.method === 'GET' && pathname === '/ipad') return lookUpInstitute(req, res, query);
  if (req.method === 'POST' && pathname === '/api/LectureApp/ReportanIssue') return reportIssue(res, body);

  const m = /^\/institutes\/(\d+)(\/.*)$/.exec(pathname);
  const institute = m && data.institutes.find((i) => i.customerId === Number(m[1]));
  if (!institute) return send(res, 404, { Message: 'Not found' });
  instituteRoute(institute, req, res, m[2], body);
}

const server = http.createServer((req, res) => {
  const time = new Date().toISOString();
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const parsed = url.parse(req.url, true);
    const body = parseBody(Buffer.concat(chunks).toString('utf8'));
    const entry = {
      time,
      method: req.method,
      path: parsed.pathname,
      query: { ...parsed.query },
      headers: req.headers,
      body,
    };
    fs.appendFileSync(LOG_FILE, JSON.stringify(entry) + '\n');
    try {
      handle(req, res, parsed.pathname, parsed.query, body);
    } catch (e) {
      send(res, 500, { Message: `Stub error: ${e.message}` });
    }
  });
});

server.listen(PORT, '127.0.0.1', () => {
  console.log(`stub server on http://127.0.0.1:${PORT}/ (data ${DATA_FILE}, log ${LOG_FILE})`);
});
