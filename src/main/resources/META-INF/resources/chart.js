/*
 * The client side of a chart (HTML_ChartRenderer: bs.jsf.Chart), loaded by ChartScript after
 * json2.js and swfobject.js in the module "bschart": the Flash movie params.ofc (Open Flash
 * Chart) takes the place of the element params.id, params.width by params.height, and reads its
 * data, the JSON text params.data, through the function its flash variable get-data names; with
 * params.dataUrl the data is read from that URL, and again every params.refreshInterval minutes.
 */
bs.jsf.Chart = function(params, styles)
{
	var chart = this;
	this.id = params.id;
	this.data = params.data;
	bs.jsf.Chart.charts[params.id] = this;
	swfobject.embedSWF(params.ofc, params.id, params.width, params.height, "9.0.0", params.fei,
		{ "get-data": "bs_jsf_Chart_getData", "id": params.id }, { "wmode": "transparent" });
	if (params.dataUrl)
	{
		this.dataUrl = params.dataUrl;
		this.load();
		if (params.refreshInterval > 0)
		{
			setInterval(function() { chart.load(); }, params.refreshInterval * 60000);
		}
	}
};

bs.jsf.Chart.charts = {};

/* Reads the data of dataUrl, and gives it to the movie once it is there. */
bs.jsf.Chart.prototype.load = function()
{
	var chart = this;
	var request = new XMLHttpRequest();
	request.open("GET", this.dataUrl, true);
	request.onreadystatechange = function()
	{
		if (request.readyState == 4 && request.status == 200)
		{
			chart.data = JSON.stringify(JSON.parse(request.responseText));
			var movie = document.getElementById(chart.id);
			if (movie && movie.load)
			{
				movie.load(chart.data);
			}
		}
	};
	request.send(null);
};

/* The data of a chart, asked for by its movie (flash variable get-data). */
function bs_jsf_Chart_getData(id)
{
	var chart = bs.jsf.Chart.charts[id];
	return chart ? chart.data : null;
}
