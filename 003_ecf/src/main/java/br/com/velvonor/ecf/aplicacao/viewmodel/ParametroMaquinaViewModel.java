/*
 * Exposes ParametroMaquinaService unchanged under the view-model name.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.services.ParametroMaquinaService;

public class ParametroMaquinaViewModel extends ParametroMaquinaService {
	
}
