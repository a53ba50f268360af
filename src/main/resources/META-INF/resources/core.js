/*
 * The core of the application's client components (CoreScript, module "bscore"): the namespace
 * bs.jsf and the client classes of the frame (FrameRenderer: bs.jsf.Frame, the onload handler
 * bs_jsf_Frame_resizeFrame) and of the icon button (IconButtonRenderer: bs.jsf.IconButton), which
 * the renderers create with new bs.jsf.X({params}, {styles}) once their module is loaded.
 */
ec.script.beginLoad("bscore");

var bs = window.bs || {};
bs.jsf = bs.jsf || {};

/* Makes an iframe as high as the page it shows (a page of the same site). */
function bs_jsf_Frame_resizeFrame(frame)
{
	try
	{
		var body = frame.contentWindow.document.body;
		if (body)
		{
			frame.style.height = body.scrollHeight + "px";
		}
	}
	catch (e)
	{
		// a page of another site: the frame keeps its height
	}
}

/* The client side of a Frame: params.id is the iframe's id. */
bs.jsf.Frame = function(params, styles)
{
	this.frame = document.getElementById(params.id);
	if (this.frame)
	{
		bs_jsf_Frame_resizeFrame(this.frame);
	}
};

/*
 * The client side of an IconButton: params.id is the id of the table around the button;
 * params.disabled, params.disabledClass and params.styleClass its state and classes.
 */
bs.jsf.IconButton = function(params, styles)
{
	this.table = document.getElementById(params.id);
	this.disabled = params.disabled;
	if (this.table && params.disabled && params.disabledClass)
	{
		this.table.className += " " + params.disabledClass;
	}
};

ec.script.endLoad("bscore");
ec.script.endLoad("bsframe");
ec.script.endLoad("bsiconbutton");
