package br.com.velvonor.ecf.telas.editors;

import static org.junit.Assert.assertEquals;

import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.Test;

/**
 * The promotional unit price the promotion screen derives when the final price of a REAIS / IGUAL
 * promotion is typed (calcularValorFinal, run when the field loses focus), on the display (Xvfb in
 * CI) without building the screen.
 */
public class PromocaoProdutoEditorTest {

	@Test
	public void precoFinalDivididoPelaQuantidadeEmCentavosEQuantidadeZeroNaoFalha() throws Exception {
		Assume.assumeNotNull(System.getenv("DISPLAY"));
		Display display = Display.getDefault();
		PromocaoProdutoEditor editor = new PromocaoProdutoEditor();
		Produto produto = new Produto();
		produto.setValorUnitarioComercial(new BigDecimal("4.00"));
		PromocaoProduto promocao = new PromocaoProduto();
		promocao.setProduto(produto);
		promocao.setTipoDesconto(TipoDescontoEnum.REAIS);
		promocao.setQuantidadeMinima(new BigDecimal("3"));
		promocao.setPrecoFinal(new BigDecimal("10.00"));
		((PromocaoProdutoService) campo("service").get(editor)).setPromocaoProduto(promocao);
		campo("bindingContext").set(editor, new DataBindingContext(DisplayRealm.getRealm(display)));
		Method calcularValorFinal = PromocaoProdutoEditor.class.getDeclaredMethod("calcularValorFinal");
		calcularValorFinal.setAccessible(true);

		calcularValorFinal.invoke(editor);
		assertEquals(new BigDecimal("3.33"), promocao.getValorPromocional());
		assertEquals(new BigDecimal("10.00"), promocao.getPrecoFinal());

		// a quantity of zero leaves the values as they were
		promocao.setQuantidadeMinima(BigDecimal.ZERO);
		calcularValorFinal.invoke(editor);
		assertEquals(new BigDecimal("3.33"), promocao.getValorPromocional());
	}

	private static Field campo(String nome) throws NoSuchFieldException {
		Field campo = PromocaoProdutoEditor.class.getDeclaredField(nome);
		campo.setAccessible(true);
		return campo;
	}
}
