/*
 * A STAND-IN for the SDK's HTTP server, which can't be had. It is not that server: it is a small
 * working replacement (JDK only, com.sun.net.httpserver) so that runs and tests of the SDK have
 * something real to talk to on 127.0.0.1. Everything is kept in memory and lost when it stops.
 *
 * Start it as a single-file program (JDK 17):
 *     java stubs/src/stubs/StubServer.java [port [apk-file]]     (port 8921 by default)
 * or from a test in the same JVM:
 *     HttpServer server = StubServer.start(0);                   (0 = any free port)
 *     ... server.getAddress().getPort() ...; server.stop(0);
 * and point the SDK at it with -Ddeepsea.server=http://127.0.0.1:<port>/ .
 *
 * Requests: POST (or GET) to /<api path>; the form param "param" holds the string that the SDK's
 * ParamsUtil builds: URL-encoded values joined with ",", then "," and the lower-case hex MD5 of
 * the joined text followed by SIGN_KEY; the whole string may also come Base64-encoded (then it
 * holds no comma). A missing or badly signed param is refused with ret -2.
 * Answers: HTTP 200 with {"ret": int, "msg": string}; where a view parses msg, msg is a JSON
 * object in a string. The ret codes are the ones the SDK's views handle (see each method).
 * SMS codes are "sent" by printing "SMS to <phone>: <code>" to stdout.
 * Files: stubs/init.json is the answer to sdk/init (another file with -Dstub.init=<file>);
 * update/apk serves the APK named on the command line (or -Dstub.apk=<file>).
 * This source is kept ASCII so it compiles under any default encoding: the Chinese messages that
 * the views show are written as \\u escapes, with their meaning beside them.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StubServer {

    /** The key the SDK signs with (RegisterPresenter, ParamsUtil). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    static final int DEFAULT_PORT = 8921;

    static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "sdk/init", "userExt/new_uname", "user/register", "user/get_pin2", "user/verify_pin",
            "user/phone_register", "user/login", "user/mail_bind", "user/phone_bind2",
            "user/phone_bind_verify", "user/pwd_getback2", "userExt/info", "user/pwd_change",
            "userExt/unMail", "userExt/unPhone2", "userExt/unPhoneVerify", "userExt/act_realname",
            "userExt/bind_phone_pin", "userExt/act_bind_phone"));

    // Messages shown to the player as they are (toasts).
    static final String MSG_NAME_RULE = "\u7528\u6237\u540d\u987b\u4e3a6\u523015\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57"; // user name must be 6 to 15 letters or digits
    static final String MSG_PWD_RULE = "\u5bc6\u7801\u987b\u4e3a6\u523015\u4f4d"; // password must be 6 to 15 characters
    static final String MSG_PHONE_FORMAT = "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e"; // phone number malformed
    static final String MSG_PHONE_REGISTERED = "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c"; // this phone is already registered
    static final String MSG_TOKEN_EXPIRED = "\u9a8c\u8bc1\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801"; // verification expired, get a new code
    static final String MSG_LOGIN_EXPIRED = "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"; // login expired, log in again
    static final String MSG_REAL_NAME = "\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d"; // enter your real name
    static final String MSG_ID_NUMBER = "\u8eab\u4efd\u8bc1\u53f7\u7801\u65e0\u6548"; // invalid ID number

    static class Account {
        final String uid;
        final String uname;
        String pwd;
        String phone = "";
        String mail = "";
        String realname = "0";
        int bornTime;

        Account(String uid, String uname, String pwd) {
            this.uid = uid;
            this.uname = uname;
            this.pwd = pwd;
        }
    }

    static class Answer {
        final int ret;
        final String msg;

        Answer(int ret, String msg) {
            this.ret = ret;
            this.msg = msg;
        }

        String toJson() {
            return "{\"ret\":" + ret + ",\"msg\":" + quote(msg) + "}";
        }
    }

    private final String apkPath;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByName = new LinkedHashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    /** tokenid -> account; every login or register hands out a new one. */
    private final Map<String, Account> tokens = new HashMap<>();
    /** SMS codes waiting to be checked, by what they are for: "register:<phone>",
     *  "bind:<uid>:<phone>", "cert:<uid>:<phone>", "unbind:<uid>". */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** register token (from user/verify_pin) -> the phone it proved. */
    private final Map<String, String> registerTokens = new HashMap<>();
    private int nextUid = 100001;

    StubServer(String apkPath) {
        this.apkPath = apkPath;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("stub server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a fresh server (empty accounts) on 127.0.0.1; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        return start(port, null);
    }

    public static HttpServer start(int port, String apkPath) throws IOException {
        final StubServer stub = new StubServer(apkPath);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.equals("update/apk")) {
                serveApk(exchange);
                return;
            }
            if (!PATHS.contains(path)) {
                send(exchange, 404, "application/json; charset=utf-8",
                        new Answer(-1, "unknown path " + path).toJson().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Answer answer;
            synchronized (this) {
                try {
                    answer = answer(path, form);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = new Answer(-99, "server error: " + e);
                }
            }
            System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + answer.ret);
            send(exchange, 200, "application/json; charset=utf-8", answer.toJson().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    Answer answer(String path, Map<String, String> form) {
        String param = form.get("param");
        String[] v = decodeParam(param);
        if (path.equals("sdk/init")) {
            // The init request may come without a signed param; one that is sent must be good.
            if (param != null && v == null) {
                return new Answer(-2, "SIGN_ERROR");
            }
            return init();
        }
        if (v == null) {
            return new Answer(-2, "SIGN_ERROR");
        }
        switch (path) {
            case "userExt/new_uname":
                return newUname();
            case "user/register":
                return register(at(v, 0), at(v, 1));
            case "user/get_pin2":
                return getPin2(at(v, 2), at(v, 3));
            case "user/verify_pin":
                return verifyPin(at(v, 0), at(v, 2));
            case "user/phone_register":
                return phoneRegister(at(v, 0), at(v, 1), at(v, 7));
            case "user/login":
                return login(at(v, 0), at(v, 1));
            case "user/mail_bind":
                return mailBind(at(v, 0), at(v, 1), at(v, 2));
            case "user/phone_bind2":
                return phoneBind2(at(v, 2), at(v, 3), at(v, 4));
            case "user/phone_bind_verify":
                return phoneBindVerify(at(v, 0), at(v, 1), at(v, 2));
            case "user/pwd_getback2":
                return pwdGetback2(at(v, 2), at(v, 3), at(v, 4));
            case "userExt/info":
                return info(at(v, 0));
            case "user/pwd_change":
                return pwdChange(at(v, 0), at(v, 1), at(v, 2));
            case "userExt/unMail":
                return unMail(at(v, 0));
            case "userExt/unPhone2":
                return unPhone2(at(v, 2));
            case "userExt/unPhoneVerify":
                return unPhoneVerify(at(v, 0), at(v, 1));
            case "userExt/act_realname":
                return actRealname(at(v, 0), at(v, 1), at(v, 3), at(v, 4));
            case "userExt/bind_phone_pin":
                return bindPhonePin(at(v, 0), at(v, 1), at(v, 3));
            case "userExt/act_bind_phone":
                return actBindPhone(at(v, 0), at(v, 1), at(v, 3), at(v, 4));
            default:
                throw new IllegalStateException("no handler for " + path);
        }
    }

    // ---- the paths -------------------------------------------------------------------------

    /** sdk/init: 0 with the JSON of the init file; -1 when there is none. */
    Answer init() {
        File file = new File(System.getProperty("stub.init", "stubs/init.json"));
        if (!file.isFile()) {
            return new Answer(-1, "no init config at " + file.getAbsolutePath());
        }
        try {
            return new Answer(0, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            return new Answer(-1, "cannot read " + file + ": " + e.getMessage());
        }
    }

    /** userExt/new_uname: 0 with {"uname"}, a name of "n" and 7 digits that nobody has. */
    Answer newUname() {
        String name;
        do {
            name = "n" + digits(7);
        } while (accountsByName.containsKey(name));
        return new Answer(0, object("uname", name));
    }

    /** user/register: 0 with the login JSON; -4 "USER_EXISTS" for a taken name, -4 with a
     *  message for a name or password against the rules. */
    Answer register(String uname, String pwd) {
        if (!uname.matches("[A-Za-z0-9]{6,15}")) {
            return new Answer(-4, MSG_NAME_RULE);
        }
        if (!validPassword(pwd)) {
            return new Answer(-4, MSG_PWD_RULE);
        }
        if (accountsByName.containsKey(uname)) {
            return new Answer(-4, "USER_EXISTS");
        }
        Account account = createAccount(uname, pwd);
        return new Answer(0, loginJson(account, newToken(account)));
    }

    /** user/get_pin2: 0 after sending the code; -4 with a message for a malformed or already
     *  registered phone or another purpose than "register". */
    Answer getPin2(String phone, String purpose) {
        if (!isPhone(phone)) {
            return new Answer(-4, MSG_PHONE_FORMAT);
        }
        if (!purpose.equals("register")) {
            return new Answer(-4, "unknown purpose " + purpose);
        }
        if (phoneTaken(phone, null)) {
            return new Answer(-4, MSG_PHONE_REGISTERED);
        }
        sendSms("register:" + phone, phone);
        return new Answer(0, "OK");
    }

    /** user/verify_pin: 0 with {"token"} for the right code; -7 for a phone that is already
     *  registered; -1 for a wrong code. The code is used up. */
    Answer verifyPin(String phone, String code) {
        if (phoneTaken(phone, null)) {
            return new Answer(-7, MSG_PHONE_REGISTERED);
        }
        if (!checkSms("register:" + phone, code)) {
            return new Answer(-1, "wrong code");
        }
        String token = randomHex();
        registerTokens.put(token, phone);
        return new Answer(0, object("token", token));
    }

    /** user/phone_register: 0 with {"uname", "uid"} (the name is the phone, bound to it); -4 with
     *  a message for a token that does not prove this phone, a bad password or a taken phone. */
    Answer phoneRegister(String phone, String pwd, String token) {
        if (!phone.equals(registerTokens.get(token))) {
            return new Answer(-4, MSG_TOKEN_EXPIRED);
        }
        if (!validPassword(pwd)) {
            return new Answer(-4, MSG_PWD_RULE);
        }
        if (phoneTaken(phone, null)) {
            return new Answer(-4, MSG_PHONE_REGISTERED);
        }
        registerTokens.remove(token);
        Account account = createAccount(phone, pwd);
        account.phone = phone;
        return new Answer(0, object("uname", account.uname, "uid", account.uid));
    }

    /** user/login: 0 with the login JSON; -2 for an empty name or password; -1 for an unknown
     *  name or a wrong password. */
    Answer login(String uname, String pwd) {
        if (uname.isEmpty() || pwd.isEmpty()) {
            return new Answer(-2, "empty name or password");
        }
        Account account = accountsByName.get(uname);
        if (account == null || !account.pwd.equals(pwd)) {
            return new Answer(-1, "wrong name or password");
        }
        return new Answer(0, loginJson(account, newToken(account)));
    }

    /** user/mail_bind (account, password, email): 0 bound; -1 unknown account; -9 wrong password;
     *  1 malformed email; -7 email bound to another account; -8 this account has an email. */
    Answer mailBind(String who, String pwd, String mail) {
        Account account = findAccount(who);
        if (account == null) {
            return new Answer(-1, "no such account");
        }
        if (!account.pwd.equals(pwd)) {
            return new Answer(-9, "wrong password");
        }
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new Answer(1, "malformed email");
        }
        for (Account other : accountsByName.values()) {
            if (other != account && other.mail.equalsIgnoreCase(mail)) {
                return new Answer(-7, "email bound to another account");
            }
        }
        if (!account.mail.isEmpty()) {
            return new Answer(-8, "account already has an email");
        }
        account.mail = mail;
        return new Answer(0, "OK");
    }

    /** user/phone_bind2 (account, password, phone): 0 with {"token"} after sending the code;
     *  -1 unknown account or malformed phone; -9 wrong password; -7 phone bound to another
     *  account; -8 this account has a phone. */
    Answer phoneBind2(String who, String pwd, String phone) {
        Account account = findAccount(who);
        if (account == null) {
            return new Answer(-1, "no such account");
        }
        if (!account.pwd.equals(pwd)) {
            return new Answer(-9, "wrong password");
        }
        if (!isPhone(phone)) {
            return new Answer(-1, "malformed phone");
        }
        if (phoneTaken(phone, account)) {
            return new Answer(-7, "phone bound to another account");
        }
        if (!account.phone.isEmpty()) {
            return new Answer(-8, "account already has a phone");
        }
        sendSms("bind:" + account.uid + ":" + phone, phone);
        return new Answer(0, object("token", randomHex()));
    }

    /** user/phone_bind_verify (account, phone, code): 0 bound; -1 otherwise. */
    Answer phoneBindVerify(String who, String phone, String code) {
        Account account = findAccount(who);
        if (account == null || !checkSms("bind:" + account.uid + ":" + phone, code)
                || phoneTaken(phone, account) || !account.phone.isEmpty()) {
            return new Answer(-1, "bind failed");
        }
        account.phone = phone;
        return new Answer(0, "OK");
    }

    /** user/pwd_getback2 (account, email or phone, "mail" or "phone"): 0 after sending a new
     *  password to the bound email or phone; -2 missing values or unknown type; -1 unknown
     *  account; -10 not the bound email; -11 not the bound phone. */
    Answer pwdGetback2(String who, String contact, String type) {
        if (who.isEmpty() || contact.isEmpty() || !(type.equals("mail") || type.equals("phone"))) {
            return new Answer(-2, "bad parameters");
        }
        Account account = findAccount(who);
        if (account == null) {
            return new Answer(-1, "no such account");
        }
        if (type.equals("mail") && (account.mail.isEmpty() || !account.mail.equalsIgnoreCase(contact))) {
            return new Answer(-10, "not the bound email");
        }
        if (type.equals("phone") && (account.phone.isEmpty() || !account.phone.equals(contact))) {
            return new Answer(-11, "not the bound phone");
        }
        account.pwd = digits(8);
        if (type.equals("mail")) {
            System.out.println("MAIL to " + account.mail + ": " + account.pwd);
        } else {
            System.out.println("SMS to " + account.phone + ": " + account.pwd);
        }
        System.out.flush();
        return new Answer(0, "OK");
    }

    /** userExt/info (tokenid): 0 with {"uid", "uname", "bPhoneBind", "bMailBind", "phone",
     *  "mail"}; -1 for an unknown token. */
    Answer info(String token) {
        Account account = tokens.get(token);
        if (account == null) {
            return new Answer(-1, MSG_LOGIN_EXPIRED);
        }
        return new Answer(0, object("uid", account.uid, "uname", account.uname,
                "bPhoneBind", !account.phone.isEmpty(), "bMailBind", !account.mail.isEmpty(),
                "phone", account.phone, "mail", account.mail));
    }

    /** user/pwd_change (account, old, new): 0 changed; -2 empty values or a new password against
     *  the rules; -1 unknown account; -9 wrong old password. */
    Answer pwdChange(String who, String oldPwd, String newPwd) {
        if (who.isEmpty() || oldPwd.isEmpty() || newPwd.isEmpty()) {
            return new Answer(-2, "bad parameters");
        }
        Account account = findAccount(who);
        if (account == null) {
            return new Answer(-1, "no such account");
        }
        if (!account.pwd.equals(oldPwd)) {
            return new Answer(-9, "wrong password");
        }
        if (!validPassword(newPwd)) {
            return new Answer(-2, MSG_PWD_RULE);
        }
        account.pwd = newPwd;
        return new Answer(0, "OK");
    }

    /** userExt/unMail (uid or account): 0 unbound; -1 unknown account or no email bound. */
    Answer unMail(String who) {
        Account account = findAccount(who);
        if (account == null || account.mail.isEmpty()) {
            return new Answer(-1, "no email to unbind");
        }
        account.mail = "";
        return new Answer(0, "OK");
    }

    /** userExt/unPhone2 (tokenid): 0 after sending the code to the bound phone; -2 unknown
     *  token; -11 no phone bound. */
    Answer unPhone2(String token) {
        Account account = tokens.get(token);
        if (account == null) {
            return new Answer(-2, MSG_LOGIN_EXPIRED);
        }
        if (account.phone.isEmpty()) {
            return new Answer(-11, "no phone bound");
        }
        sendSms("unbind:" + account.uid, account.phone);
        return new Answer(0, "OK");
    }

    /** userExt/unPhoneVerify (uid, account or password; code): 0 unbound; -2 no code or no
     *  account; -11 no phone bound; -1 wrong code. */
    Answer unPhoneVerify(String who, String code) {
        if (code.isEmpty()) {
            return new Answer(-2, "no code");
        }
        Account account = findAccount(who);
        if (account == null) {
            // The first value may be the password: take the account this code was sent for.
            for (Account candidate : accountsByName.values()) {
                if (code.equals(smsCodes.get("unbind:" + candidate.uid)) && candidate.pwd.equals(who)) {
                    account = candidate;
                }
            }
        }
        if (account == null) {
            return new Answer(-2, "no such account");
        }
        if (account.phone.isEmpty()) {
            return new Answer(-11, "no phone bound");
        }
        if (!checkSms("unbind:" + account.uid, code)) {
            return new Answer(-1, "wrong code");
        }
        account.phone = "";
        return new Answer(0, "OK");
    }

    /** userExt/act_realname (uid, token, appId, name, ID): 0 with {"realname", "brn_time"};
     *  -1 with a message for a bad login, name or ID number. */
    Answer actRealname(String uid, String token, String name, String idNumber) {
        Account account = authorize(uid, token);
        if (account == null) {
            return new Answer(-1, MSG_LOGIN_EXPIRED);
        }
        if (!validRealName(name)) {
            return new Answer(-1, MSG_REAL_NAME);
        }
        int birth = birthOfId(idNumber);
        if (birth == 0) {
            return new Answer(-1, MSG_ID_NUMBER);
        }
        account.realname = "1";
        account.bornTime = birth;
        return new Answer(0, object("realname", account.realname, "brn_time", account.bornTime));
    }

    /** userExt/bind_phone_pin (uid, token, appId, phone): 0 after sending the code; -1 bad login
     *  or malformed phone; -7 phone bound to another account; -8 this account has a phone. */
    Answer bindPhonePin(String uid, String token, String phone) {
        Account account = authorize(uid, token);
        if (account == null || !isPhone(phone)) {
            return new Answer(-1, "cannot send code");
        }
        if (phoneTaken(phone, account)) {
            return new Answer(-7, "phone bound to another account");
        }
        if (!account.phone.isEmpty()) {
            return new Answer(-8, "account already has a phone");
        }
        sendSms("cert:" + account.uid + ":" + phone, phone);
        return new Answer(0, "OK");
    }

    /** userExt/act_bind_phone (uid, token, appId, phone, code): 0 phone bound; -1 otherwise. */
    Answer actBindPhone(String uid, String token, String phone, String code) {
        Account account = authorize(uid, token);
        if (account == null || !checkSms("cert:" + account.uid + ":" + phone, code)
                || phoneTaken(phone, account) || !account.phone.isEmpty()) {
            return new Answer(-1, "bind failed");
        }
        account.phone = phone;
        return new Answer(0, "OK");
    }

    /** update/apk: the APK file; 404 when none is configured. */
    void serveApk(HttpExchange exchange) throws IOException {
        String path = apkPath != null ? apkPath : System.getProperty("stub.apk");
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "no apk configured".getBytes(StandardCharsets.UTF_8));
            return;
        }
        readAll(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
        System.out.println(exchange.getRequestMethod() + " /update/apk -> " + file.length() + " bytes");
    }

    // ---- accounts, tokens, codes -----------------------------------------------------------

    Account createAccount(String uname, String pwd) {
        Account account = new Account(String.valueOf(nextUid++), uname, pwd);
        accountsByName.put(uname, account);
        accountsByUid.put(account.uid, account);
        return account;
    }

    /** An account by its name, else by its uid. */
    Account findAccount(String who) {
        Account account = accountsByName.get(who);
        return account != null ? account : accountsByUid.get(who);
    }

    Account authorize(String uid, String token) {
        Account account = tokens.get(token);
        return account != null && account.uid.equals(uid) ? account : null;
    }

    /** Whether the phone is bound to (or is the name of) an account other than except. */
    boolean phoneTaken(String phone, Account except) {
        for (Account account : accountsByName.values()) {
            if (account != except && (account.phone.equals(phone) || account.uname.equals(phone))) {
                return true;
            }
        }
        return false;
    }

    String newToken(Account account) {
        String token = randomHex();
        tokens.put(token, account);
        return token;
    }

    void sendSms(String purpose, String phone) {
        String code = digits(6);
        smsCodes.put(purpose, code);
        System.out.println("SMS to " + phone + ": " + code);
        System.out.flush();
    }

    /** Checks a code and uses it up when it is right. */
    boolean checkSms(String purpose, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(purpose))) {
            return false;
        }
        smsCodes.remove(purpose);
        return true;
    }

    String loginJson(Account account, String token) {
        return object("uid", account.uid, "tokenid", token, "uname", account.uname,
                "realname", account.realname, "brn_time", account.bornTime);
    }

    // ---- checks ----------------------------------------------------------------------------

    static boolean validPassword(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 15;
    }

    static boolean isPhone(String phone) {
        return phone.matches("1[0-9]{10}");
    }

    /** 2 to 20 letters (Chinese characters count as letters), a middle dot allowed. */
    static boolean validRealName(String name) {
        if (name.length() < 2 || name.length() > 20) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetter(c) && c != '\u00b7') {
                return false;
            }
        }
        return true;
    }

    /**
     * The birth date (yyyyMMdd) of an 18-digit ID number, or 0 when it is not one: 17 digits, a
     * real past birth date at positions 7 to 14, and the ISO 7064 MOD 11-2 check character
     * (0-9 or X) last.
     */
    static int birthOfId(String id) {
        if (!id.matches("[0-9]{17}[0-9Xx]")) {
            return 0;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        char check = "10X98765432".charAt(sum % 11);
        if (Character.toUpperCase(id.charAt(17)) != check) {
            return 0;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return 0;
            }
        } catch (DateTimeException e) {
            return 0;
        }
        return Integer.parseInt(id.substring(6, 14));
    }

    // ---- wire format -----------------------------------------------------------------------

    /**
     * The values of a signed param, URL-decoded, or null when it is missing or its signature is
     * wrong.
     */
    static String[] decodeParam(String param) {
        if (param == null) {
            return null;
        }
        String text = param;
        if (text.indexOf(',') < 0) {
            try {
                text = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        int cut = text.lastIndexOf(',');
        if (cut < 0) {
            return null;
        }
        String joined = text.substring(0, cut);
        if (!md5(joined + SIGN_KEY).equals(text.substring(cut + 1))) {
            return null;
        }
        String[] values = joined.split(",", -1);
        for (int i = 0; i < values.length; i++) {
            values[i] = URLDecoder.decode(values[i], StandardCharsets.UTF_8);
        }
        return values;
    }

    static String at(String[] values, int index) {
        return index < values.length ? values[index] : "";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from name, value pairs (strings quoted, numbers and booleans as they are). */
    static String object(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) {
                json.append(',');
            }
            json.append(quote((String) pairs[i])).append(':');
            Object value = pairs[i + 1];
            json.append(value instanceof String ? quote((String) value) : String.valueOf(value));
        }
        return json.append('}').toString();
    }

    /** A JSON string literal; everything outside printable ASCII is written as a \\u escape. */
    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
