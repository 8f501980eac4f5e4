/*
 * Checks that ActivitiesPadrao adds a reactivation activity id to its lista from the role's
 * matching flag alone, even when a neighbouring reactivation flag is set the opposite way.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import static org.junit.Assert.assertEquals;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import org.junit.Test;

/**
 * Each reactivation screen follows the role's own reactivation flag, whatever the neighbouring flags say.
 */
public class ActivitiesPapelTest {

	@Test
	public void reativarGrupoImpressaoSegueSeuProprioFlag() {
		Papel papel = new Papel();
		papel.setReativarTabelasPreco(true);
		papel.setReativarGrupoImpressao(false);
		ActivitiesPadrao activities = new ActivitiesPadrao(papel);
		activities.setActivityReativarGrupoImpressao();
		assertEquals(false, activities.lista.contains("br.com.velvonor.ecf.activityReativarGrupoImpressao"));

		papel.setReativarTabelasPreco(false);
		papel.setReativarGrupoImpressao(true);
		// The same ActivitiesPadrao is reused. After the flags are flipped, calling this again
		// must now add the id.
		activities.setActivityReativarGrupoImpressao();
		assertEquals(true, activities.lista.contains("br.com.velvonor.ecf.activityReativarGrupoImpressao"));
	}

	@Test
	public void reativarServicoSegueSeuProprioFlag() {
		Papel papel = new Papel();
		papel.setPermissaoServico(true);
		papel.setReativarServicos(false);
		ActivitiesPadrao activities = new ActivitiesPadrao(papel);
		// Service permission is on but service reactivation is off, so the menu id must stay out.
		activities.setActivityReativarServico();
		assertEquals(false, activities.lista.contains("br.com.velvonor.ecf.activityMenuReativacaoServico"));
	}
}
