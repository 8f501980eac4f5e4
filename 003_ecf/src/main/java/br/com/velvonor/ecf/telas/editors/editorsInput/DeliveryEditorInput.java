/*
 * Wraps a Delivery for its editor; the no-argument constructor creates one bound to the logged-in
 * company. The setter lets callers replace the wrapped delivery after construction. Name and
 * tooltip are both fixed strings.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;

public class DeliveryEditorInput extends VelvonorEditorInputAdapter {

	private Delivery delivery;
	
	public DeliveryEditorInput() {
		delivery = new Delivery();
		delivery.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public DeliveryEditorInput(Delivery delivery) {
		this.delivery = delivery;
	}

	@Override
	public String getName() {
		return "Delivery";
	}

	@Override
	public String getToolTipText() {
		return "Delivery";
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

}
