package br.com.velvonor.ecf.aplicacao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;

import javax.persistence.EntityManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The code typed in the Adicional field of the product and department screens finds the adicional by its code.
 */
public class AdicionalProdutoServiceTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		// Starts the program context that both ProgramaTeste.entityManager and the service below
		// run on.
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void oCodigoDigitadoAchaOAdicional() {
		EntityManager em = ProgramaTeste.entityManager;
		AdicionalProduto adicional = new AdicionalProduto();
		adicional.setCodigo(9001L);
		adicional.setDescricao("Bacon");
		em.getTransaction().begin();
		em.persist(adicional);
		em.getTransaction().commit();
		// Clearing detaches the saved adicional, so the lookup reads the row again and the
		// assertion checks equals, not the same instance.
		em.clear();
		// The code is padded with spaces, as typed in the field, so the lookup has to trim before
		// it parses.
		assertEquals(adicional, new AdicionalProdutoService().findAdicionalByCodigo(" " + adicional.getCodigo() + " "));
		// text that is no code finds nothing, as an unknown code does
		assertNull(new AdicionalProdutoService().findAdicionalByCodigo("bacon"));
	}
}
