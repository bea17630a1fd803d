// Plain intraday line chart shared by the chart pages: keeps the prices it is given and draws them as one polyline.
var points = [];
var timer = null;
function draw() {
  var svg = document.getElementById('chart');
  if (points.length < 2) { svg.innerHTML = ''; return; }
  var min = Math.min.apply(null, points), max = Math.max.apply(null, points), span = (max - min) || 1;
  var d = points.map(function (p, i) {
    return (i * 300 / (points.length - 1)).toFixed(1) + ',' + (140 - (p - min) * 130 / span).toFixed(1);
  }).join(' ');
  svg.innerHTML = '<polyline fill="none" stroke="#1565C0" stroke-width="2" points="' + d + '"/>';
}
function show(text) { document.getElementById('info').textContent = text; }
function addPrice(price) { price = parseFloat(price); if (!isNaN(price)) { points.push(price); draw(); } }
function addFrame(text) {
  // Takes the streamed frame (JSON) and plots the last-done prices (tag 28, or 98 for trades) it holds.
  try {
    var frame = typeof text === 'string' ? JSON.parse(text) : text;
    var list = Array.isArray(frame) ? frame : [frame];
    list.forEach(function (m) {
      var data = m.data || m;
      addPrice(data['28'] !== undefined ? data['28'] : data['98']);
    });
  } catch (e) { show("" + e); if (window.WebSocketFactory) WebSocketFactory.log("" + e); }
}
function receiveResponseFromNative(text) { addFrame(text); }
function receivingResponseFromNative(text) { addFrame(text); }
function liveUpdatePrice(price, change, percent) { addPrice(price); show(price + ' ' + change + ' (' + percent + '%)'); }
function stopUpdateInterval() { if (timer) { clearInterval(timer); timer = null; } }
