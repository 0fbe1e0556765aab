// Page side of the user-script GM API: maps GM_* and GM.* onto the blink_gm bridge (ScriptBridge).
// ScriptManager puts in the global key and the page token, and runs each script through run(),
// whose function takes the API in the order below (ScriptManager.SCRIPT_ARGS).
(function (K, T) {
  if (window[K]) return;
  var bridge = window.blink_gm, seq = 0, menus = {};
  window.unsafeWindow = window;
  // XhrBridge calls back by global function name.
  window.blink_jsbridgeApiCallBack = function (name, res) { if (window[name]) window[name](res); };
  function callback(f) {
    if (typeof f != 'function') return '';
    var name = K + '_cb' + (seq++);
    window[name] = f;
    return name;
  }
  function api(id) {
    var g = {
      info: { scriptHandler: 'blink', script: { id: id } },
      setValue: function (k, v) { bridge.setValue(T, id, k, v === undefined ? 'undefined' : JSON.stringify(v)); },
      getValue: function (k, d) {
        var v = bridge.getValue(T, id, k, null);
        if (v == null) return d;
        try { return JSON.parse(v); } catch (e) { return v; }
      },
      deleteValue: function (k) { bridge.deleteValue(T, id, k); },
      listValues: function () { var s = bridge.listValues(T, id); return s ? s.split(',') : []; },
      getResourceText: function (n) { return bridge.getResourceText(T, id, n); },
      getResourceURL: function (n) { return bridge.getResourceURL(T, id, n); },
      xmlhttpRequest: function (d) {
        var o = {};
        for (var k in d) if (typeof d[k] != 'function') o[k] = d[k];
        ['onload', 'onerror', 'onreadystatechange', 'ontimeout'].forEach(function (k) { o[k] = callback(d[k]); });
        if (d.upload) o.upload = { onload: callback(d.upload.onload), onerror: callback(d.upload.onerror) };
        var r = bridge.xmlHttpRequest(T, id, JSON.stringify(o));
        // The synchronous answer is the response JSON; the asynchronous one is that JSON quoted.
        return r ? JSON.parse(o.synchronous ? r : JSON.parse(r)) : null;
      },
      download: function (u, n) { if (typeof u == 'object') { n = u.name; u = u.url; } bridge.download(T, id, u, n); },
      openInTab: function (u, o) { bridge.openInTab(T, id, u, typeof o == 'object' && o ? o.active !== false : !o); },
      setClipboard: function (t, type) { bridge.setClipboard(T, id, String(t), typeof type == 'object' && type ? type.mimetype : type); },
      log: function () { bridge.log(T, id, Array.prototype.join.call(arguments, ' ')); },
      addStyle: function (css) {
        var s = document.createElement('style');
        s.textContent = css;
        (document.head || document.documentElement).appendChild(s);
        return s;
      },
      // The page's scripts dialog lists these and runs one through window[K].gm_menus[id][label]().
      registerMenuCommand: function (label, f) { (menus[id] = menus[id] || {})[label] = f; return label; },
      unregisterMenuCommand: function (label) { if (menus[id]) delete menus[id][label]; }
    };
    return g;
  }
  function promised(f) {
    return function () { var a = arguments; return new Promise(function (ok) { ok(f.apply(null, a)); }); };
  }
  window[K] = {
    gm_menus: menus,
    // The dialog's menu list: {script id: [label, ...]}.
    menus: function () {
      var r = {};
      for (var k in menus) r[k] = Object.keys(menus[k]);
      return JSON.stringify(r);
    },
    run: function (id, f) {
      var g = api(id);
      var GM = { info: g.info, getResourceUrl: promised(g.getResourceURL), xmlHttpRequest: g.xmlhttpRequest,
        registerMenuCommand: g.registerMenuCommand };
      ['setValue', 'getValue', 'deleteValue', 'listValues', 'openInTab', 'setClipboard'].forEach(function (k) { GM[k] = promised(g[k]); });
      try {
        f.call(window, g.info, GM, window, g.setValue, g.getValue, g.deleteValue, g.listValues, g.getResourceText,
          g.getResourceURL, g.xmlhttpRequest, g.download, g.openInTab, g.setClipboard, g.log, g.addStyle,
          g.registerMenuCommand, g.unregisterMenuCommand);
      } catch (e) {
        console.error(e);
      }
    }
  };
})('__KEY__', '__TOKEN__');
