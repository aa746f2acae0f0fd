/*
 * Posts a ResgatarCupomObj to cupom/resgatar through ServicoCore, parsing the reply into the same
 * class and passing it to the ICallback.
 */
package br.com.dalsatra.passenger.drivermachine.servico;

import android.content.Context;

import br.com.dalsatra.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.dalsatra.passenger.drivermachine.servico.core.ICallback;
import br.com.dalsatra.passenger.drivermachine.servico.core.ServicoCore;

public class ResgatarCupomService extends ServicoCore<ResgatarCupomObj> {
    public ResgatarCupomService(Context context, ICallback callback) {
        super(context, "cupom/resgatar", ResgatarCupomObj.class, callback);
    }

    public void enviar(ResgatarCupomObj obj) {
        enviarObj(obj);
    }
}
