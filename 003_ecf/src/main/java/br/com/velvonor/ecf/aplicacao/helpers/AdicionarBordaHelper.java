package br.com.velvonor.ecf.aplicacao.helpers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;

/**
 * Classe responsável por adicionar uma borda arredondada nos painéis.
 */
public class AdicionarBordaHelper extends Composite {

	public AdicionarBordaHelper(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Método responsável por adicionar uma borda ao painel para dar a
	 * impressão de cantos arredondados.
	 * 
	 * @param rect
	 *            Retângulo referente a área que se deseja adicionar
	 * @return border retorno um object com a configuração da nova área
	 */
	public Region getBorder(Rectangle rect) {
		// The caller owns the returned Region, an SWT operating-system resource, and must dispose
		// it once it is no longer in use.
		Region border = new Region();
		// cantos com 5 pixels de largura e 5 pixels de altura
		int arcWidth = 5;
		// With integer division, arcWidth / 2 = 2 and (arcWidth - (arcWidth - 2)) / 2 = 1. Each
		// corner is therefore cut by a 2-pixel diagonal through a 1-pixel midpoint rather than a
		// true arc.
		int arcHeight = 5;

		// pontos relativos à origem (0, 0) do retângulo
		int[] shape = new int[] { arcWidth / 2, 0,
				rect.width - arcWidth / 2, 0,
				rect.width - 1, (arcWidth - (arcWidth - 2)) / 2,
				rect.width, arcHeight / 2,
				rect.width, rect.height - arcHeight / 2,
				rect.width - 1, (rect.height + (rect.height - 2)) / 2,
				rect.width - arcWidth / 2, rect.height,
				arcWidth / 2, rect.height,
				(arcWidth - (arcWidth - 2)) / 2, rect.height - 1,
				0, rect.height - arcHeight / 2,
				0, arcHeight / 2,
				(arcHeight - (arcHeight - 2)) / 2, (arcHeight - (arcHeight - 2)) / 2,
				arcWidth / 2, 0 };

		// The point list repeats its first point at the end, which closes the outline.
		border.add(shape);
		return border;
	}

	/**
	 * Método responsável por adicionar uma borda ao painel, desenhando-a com
	 * a espessura e a cor informadas, para dar a impressão de cantos
	 * arredondados.
	 * 
	 * @param rect
	 *            Retângulo referente a área que se deseja adicionar
	 * @param gc
	 *            contexto gráfico onde a borda é desenhada
	 * @param borderSize
	 *            espessura da linha da borda
	 * @param borderColor
	 *            cor da borda
	 * @return border retorno um object com a configuração da nova área
	 */
	public Region getBorderColor(Rectangle rect, GC gc, int borderSize, Color borderColor) {
		// This uses the same outline as getBorder. Both arrays must change together, or the drawn
		// line and the clipping region no longer match.
		Region border = new Region();
		// cantos com 5 pixels de largura e 5 pixels de altura
		int arcWidth = 5;
		// (rect.height + (rect.height - 2)) / 2 always equals rect.height - 1. For example, a
		// height of 30 gives 58 / 2 = 29.
		int arcHeight = 5;

		// pontos relativos à origem (0, 0) do retângulo
		int[] shape = new int[] { arcWidth / 2, 0,
				rect.width - arcWidth / 2, 0,
				rect.width - 1, (arcWidth - (arcWidth - 2)) / 2,
				rect.width, arcHeight / 2,
				rect.width, rect.height - arcHeight / 2,
				rect.width - 1, (rect.height + (rect.height - 2)) / 2,
				rect.width - arcWidth / 2, rect.height,
				arcWidth / 2, rect.height,
				(arcWidth - (arcWidth - 2)) / 2, rect.height - 1,
				0, rect.height - arcHeight / 2,
				0, arcHeight / 2,
				(arcHeight - (arcHeight - 2)) / 2, (arcHeight - (arcHeight - 2)) / 2,
				arcWidth / 2, 0 };

		// The line width and foreground stay set on gc after return, so they affect later drawing
		// with it.
		gc.setLineWidth(borderSize);
		gc.setForeground(borderColor);
		gc.drawPolygon(shape);
		border.add(shape);
		return border;
	}

}
