/*
 * Loads a flyer's page layout by parsing the contents XML under the flyer's content URI while an
 * APILink request runs alongside. Each side marks itself done when it finishes, and whichever
 * finishes second makes the single endAPIContents call. The parsed values then feed geometry
 * helpers that map pages to containers (screens of one or two pages) and to image tiles at a
 * scale. opSpread decides which way containers and pages run across the screen.
 */
package dravivik.api;

import android.app.Activity;
import android.graphics.PointF;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ChirashiViewHolder;
import dravivik.ChirashiViewLinkHolder;
import dravivik.bean.ChirashiTableBean;
import dravivik.constants.Constants;
import dravivik.entities.Chirashi;

public class APIContents extends APIBase implements Serializable, ChirashiViewLinkHolder
{
	public interface APIContentsHolder
	{
		void endAPIContents(APIContents apiContents, Chirashi chirashi, Exception e);
	}
	private static final long serialVersionUID = 1L;
	
	private boolean contentsLoaded = false;
	private boolean linkLoaded = false;
	private Exception endAPIException = null;
	transient ChirashiViewHolder holder_;
	public Chirashi chirashi_;
	private String imgPrefix_;
	private boolean opSpreadIsRight_;
	private int totalPages_;
	private int scaleSizes_;
	private int bookW_;
	private int bookH_;
	private int sliceW_;
	private int sliceH_;
	private int pageStyle_;
	private int link_;
	private String linkColor_;
	private String pattern_;
	private APILink apiLink_;
	private boolean timeover_;
	
	private transient APIContentsHolder apiContentsHolder_;
	private boolean contentsTagStarted_;
	private ArrayList<ChirashiTableBean> chirashiTableBeanList_;
	private Activity activity_;
	
	/**
	 * The holder fills both the view-holder field and the callback field, so it must also be an
	 * APIContentsHolder.
	 */
	public APIContents(ChirashiViewHolder holder, Chirashi chirashi)
	{
		holder_ = holder;
		apiContentsHolder_ = holder;
		chirashi_ = chirashi;
		imgPrefix_ = "index/img/";
	}

	public APIContents(APIContentsHolder apiContentsHolder, Chirashi chirashi)
	{
		apiContentsHolder_ = apiContentsHolder;
		chirashi_ = chirashi;
		imgPrefix_ = "index/img/";
	}

	/**
	 * Clears both done flags and the saved error, so a reused instance waits for both requests
	 * again. If starting the link request throws, the link side counts as done at once, and
	 * completion then rests on the contents request alone.
	 */
	public void start() throws MalformedURLException
	{
		contentsLoaded = false;
		linkLoaded = false;
		endAPIException = null;
		
		apiLink_ = new APILink(this, chirashi_);
		try
		{
			apiLink_.start();
		}
		catch (Exception exception)
		{
			linkLoaded = true;
		}
		String contentsUrl = chirashi_.contentURI_ + "index/contents.xml";
		contentsTagStarted_ = false;
		doAPI(contentsUrl);
	}
	
	/**
	 * The error is saved so that linkDidLoad can report it if the link side ends later. Once a
	 * contents element has been seen, the holder gets a null error even when e is set.
	 */
	@Override
	protected void endAPI(Exception e)
	{
		contentsLoaded = true;
		endAPIException = e;
		if (contentsLoaded && linkLoaded)
		{
			if (contentsTagStarted_)
			{
				apiContentsHolder_.endAPIContents(this, chirashi_, null);
			}
			else
			{
				apiContentsHolder_.endAPIContents(this, chirashi_, e);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if ("contents".equals(localName))
		{
			contentsTagStarted_ = true;
		}
		else if ("link".equals(localName))
		{
			linkColor_ = attributes.getValue("color");
		}
		// Clears the buffer at every opening tag, so the text read in endElement starts from the
		// latest element.
		stringBuilder_.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (!contentsTagStarted_)
		{
			// just pass through
		}
		else if ("imgPrefix".equals(localName))
		{
			imgPrefix_ = stringBuilder_.toString();
		}
		else if ("opSpread".equals(localName))
		{
			opSpreadIsRight_ = "right".equals(stringBuilder_.toString());
		}
		else if ("totalPages".equals(localName))
		{
			totalPages_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if ("scaleSize".equals(localName))
		{
			// Stores a count, not the values: '1,2,4,8' gives 4, which getScaleSizes caps at 3.
			scaleSizes_ = stringBuilder_.toString().split(",").length;
		}
		else if ("bookW".equals(localName))
		{
			bookW_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if ("bookH".equals(localName))
		{
			bookH_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if ("sliceW".equals(localName))
		{
			sliceW_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if ("sliceH".equals(localName))
		{
			sliceH_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if ("pageStyle".equals(localName))
		{
			int pageStyle = Integer.valueOf(stringBuilder_.toString());
			// Source value 1 maps to one page per container and 3 to two-page containers with a
			// lone first page. Any other value, 2 included, maps to plain two-page containers.
			switch (pageStyle)
			{
			case 1:
				pageStyle_= Constants.PAGE_STYLE_TYPE_ONE;
				break;
			case 3:
				pageStyle_= Constants.PAGE_STYLE_TYPE_TWO_SINGLE;
				break;
			default:
				pageStyle_= Constants.PAGE_STYLE_TYPE_TWO_DOUBLE;
				break;
			}
		}
		else if ("link".equals(localName))
		{
			link_ = Integer.valueOf(stringBuilder_.toString());
		}
	}
	
	public String getImgPrefix()
	{
		return imgPrefix_;
	}
	
	public boolean getOpSpreadIsRight()
	{
		return opSpreadIsRight_;
	}
	
	public int getTotalPages()
	{
		return totalPages_;
	}
	
	public int getScaleSizes()
	{
		return Math.min(scaleSizes_, 3);
	}
	
	public int getBookW()
	{
		return bookW_;
	}
	
	public int getBookH()
	{
		return bookH_;
	}
	
	public int getSliceW()
	{
		return sliceW_;
	}
	
	public int getSliceH()
	{
		return sliceH_;
	}
	
	public int getPageStyle()
	{
		return pageStyle_;
	}
	
	/**
	 * Each tile covers sliceW_/scale book pixels, so bookW_ 1000, sliceW_ 256 and scale 2 give
	 * ceil(1000 / 128) = 8 tiles.
	 */
	public int horizontalTiles(int scale)
	{
		return (int)Math.ceil(bookW_ / ((float)sliceW_/scale));
	}
	
	public int verticalTiles(int scale)
	{
		return (int)Math.ceil(bookH_ / ((float)sliceH_/scale));
	}
	
	public PointF sliceSize()
	{
		return new PointF(sliceW_, sliceH_);
	}
	
	/**
	 * With the numbers above, the last tile is 2000 % 256 = 208 wide; an exact fit leaves 0, which
	 * becomes the full slice size.
	 */
	public PointF endSliceSize(int scale)
	{
		float sliceEndW = (float)bookW_ * scale % sliceW_;
		float sliceEndH = (float)bookH_ * scale % sliceH_;
		if (0.0 == sliceEndW)
		{
			sliceEndW = sliceW_;
		}
        if (0.0 == sliceEndH)
        {
            sliceEndH = sliceH_;
        }
		return new PointF(sliceEndW, sliceEndH);
	}
	
	/**
	 * With 5 pages: one-page style gives 5, TWO_SINGLE gives 5/2+1 = 3 ({0}, {1,2}, {3,4}) and
	 * TWO_DOUBLE gives 2+1 = 3 with a lone last page; unknown styles give 0.
	 */
	public int containers()
	{
		int ret = 0;
		switch (pageStyle_)
		{
		case Constants.PAGE_STYLE_TYPE_ONE:
			ret = totalPages_;
			break;
		case Constants.PAGE_STYLE_TYPE_TWO_SINGLE:
			ret = totalPages_ / 2 + 1;
			break;
		case Constants.PAGE_STYLE_TYPE_TWO_DOUBLE:
			ret = totalPages_ / 2 + totalPages_ % 2;
			break;
		default:
			break;
		}
		return ret;
	}
	
	public int pagesInContainer(int container)
	{
		int ret = 0;
		switch (pageStyle_)
		{
		case Constants.PAGE_STYLE_TYPE_ONE:
			ret = 1;
			break;
		case Constants.PAGE_STYLE_TYPE_TWO_SINGLE:
			// The first container holds one page, and so does the last when the count is even: 6
			// pages give {0}, {1,2}, {3,4}, {5}.
			if (0 == container || (container + 1 == containers() && totalPages_ % 2 != 1))
			{
				ret = 1;
			}
			else
			{
				ret = 2;
			}
			break;
		case Constants.PAGE_STYLE_TYPE_TWO_DOUBLE:
			if (totalPages_ % 2 == 1 && container + 1 == containers())
			{
				ret = 1;
			}
			else
			{
				ret = 2;
			}
			break;
		default:
			break;
		}
		return ret;
	}
	
	public int minPageInContainer(int container)
	{
		int ret = 0;
		switch (pageStyle_)
		{
		case Constants.PAGE_STYLE_TYPE_ONE:
			ret = container;
			break;
		case Constants.PAGE_STYLE_TYPE_TWO_SINGLE:
			if (0 == container)
			{
				ret = 0;
			}
			else
			{
				// Skips the lone first page, so container 2 starts at page 1 + 1*2 = 3.
				ret = 1 + (container - 1) * 2;
			}
			break;
		case Constants.PAGE_STYLE_TYPE_TWO_DOUBLE:
			ret = container * 2;
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}
	
	/**
	 * With a right-opening spread the higher page sits on the left, so two-page containers shift
	 * to min+1.
	 */
	public int leftPageInContainer(int container)
	{
		int leftPage = minPageInContainer(container);
		if (opSpreadIsRight_)
		{
			if (1 != pagesInContainer(container))
			{
				leftPage++;
			}
		}
		return leftPage;
	}
	
	public int rightPageInContainer(int container)
	{
		int rightPage = minPageInContainer(container);
		rightPage += opSpreadIsRight_ ? 0 : 1;
		return rightPage;
	}
	
	/**
	 * Left-opening blocks moving left at the first container; right-opening blocks it at the last,
	 * since the order runs the other way on screen.
	 */
	public boolean canChangeContainerLeft(int container)
	{
		if (0 >= container && !opSpreadIsRight_)
		{
			return false;
		}
		if (containers() - 1 <= container && opSpreadIsRight_)
		{
			return false;
		}
		return true;
	}

	public boolean canChangeContainerRight(int container)
	{
		if (0 >= container && opSpreadIsRight_)
		{
			return false;
		}
		if (containers() - 1 <= container && !opSpreadIsRight_)
		{
			return false;
		}
		return true;
	}
	
	public int getLink()
	{
		return link_;
	}
	
	public String getLinkColor()
	{
		return linkColor_;
	}

	/**
	 * Mirrors endAPI for the link side and reports the error that endAPI saved.
	 */
	@Override
	public void linkDidLoad(Exception e, Object linkBean)
	{
		linkLoaded = true;
		if (contentsLoaded && linkLoaded)
		{
			if (contentsTagStarted_)
			{
				apiContentsHolder_.endAPIContents(this, chirashi_, null);
			}
			else
			{
				apiContentsHolder_.endAPIContents(this, chirashi_, endAPIException);
			}
		}
	}
	
	public APILink getAPILink()
	{
		return apiLink_;
	}
}
