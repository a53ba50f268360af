/*
 * Stand-in for ecruiser.advanced.suggest.image.LookupImage of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.advanced.suggest.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import ecruiser.control.Responder;

/**
 * The lookup button image, a magnifying glass drawn as PNG; the request parameter ec_img_state
 * "disabled" gives it in grey.
 */
public class LookupImage implements Responder
{
	private static final int SIZE = 16;

	/**
	 * @return the image height in pixels
	 */
	public String getHeight()
	{
		return String.valueOf(SIZE);
	}

	/**
	 * @return the image width in pixels
	 */
	public String getWidth()
	{
		return String.valueOf(SIZE);
	}

	public void createResponse(FacesContext ctx) throws IOException
	{
		boolean disabled = "disabled".equals(ctx.getExternalContext().getRequestParameterMap().get("ec_img_state"));
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(disabled ? Color.LIGHT_GRAY : new Color(0x33, 0x55, 0x99));
		g.setStroke(new BasicStroke(2f));
		g.drawOval(2, 2, 8, 8);
		g.setStroke(new BasicStroke(3f));
		g.drawLine(10, 10, 14, 14);
		g.dispose();
		HttpServletResponse response = (HttpServletResponse) ctx.getExternalContext().getResponse();
		response.setContentType("image/png");
		response.setHeader("Cache-Control", "max-age=86400");
		ImageIO.write(image, "png", response.getOutputStream());
		ctx.responseComplete();
	}

	public String getResponderId()
	{
		return "LookupImage";
	}

	/**
	 * @return true: the image depends only on the request parameters
	 */
	public boolean isStatic()
	{
		return true;
	}
}
