package br.com.velvonor.ecf.telas.editors.editorsInput;

/**
 * Editor responsavel por criar a abertura do
 * editor de Controle de Mesas
 *
 */
public class ControleMesasEditorInput extends VelvonorEditorInputAdapter {

	
}
