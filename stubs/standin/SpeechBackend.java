// Stand-in for Google's Cloud Speech service (v1p1beta1 streaming recognition): a plain-text gRPC
// server on this machine. Each stream's transcript says what it received: the language code of
// the stream's config and the number of audio bytes, sent as one result 100 ms after the client
// half-closes, as the service takes a while to finish. As the service does, it answers INVALID_ARGUMENT to a stream whose first request
// isn't its config, or whose language code isn't a known language (one whose language part is in
// Locale.getISOLanguages()). Point the app at it with the setting gpc.speech.endpoint.
package standin;

import com.google.cloud.speech.v1p1beta1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1p1beta1.StreamingRecognitionResult;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeResponse;

import io.grpc.MethodDescriptor;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SpeechBackend {
    private static final String SERVICE = "google.cloud.speech.v1p1beta1.Speech";
    private final Server server;

    public SpeechBackend() throws IOException {
        MethodDescriptor<StreamingRecognizeRequest, StreamingRecognizeResponse> recognize =
                MethodDescriptor.<StreamingRecognizeRequest, StreamingRecognizeResponse>newBuilder()
                        .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                        .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, "StreamingRecognize"))
                        .setRequestMarshaller(ProtoUtils.marshaller(StreamingRecognizeRequest.getDefaultInstance()))
                        .setResponseMarshaller(ProtoUtils.marshaller(StreamingRecognizeResponse.getDefaultInstance()))
                        .build();
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(ServerServiceDefinition.builder(SERVICE)
                        .addMethod(recognize, ServerCalls.asyncBidiStreamingCall(Stream::new))
                        .build())
                .build()
                .start();
    }

    public String endpoint() {
        return "127.0.0.1:" + server.getPort();
    }

    public void stop() {
        server.shutdownNow();
    }

    private static class Stream implements StreamObserver<StreamingRecognizeRequest> {
        private final StreamObserver<StreamingRecognizeResponse> responses;
        private String language;
        private long bytes;
        private boolean refused;

        Stream(StreamObserver<StreamingRecognizeResponse> responses) {
            this.responses = responses;
        }

        @Override
        public void onNext(StreamingRecognizeRequest request) {
            if (refused) {
                return;
            }
            if (language == null) {
                String code = request.getStreamingConfig().getConfig().getLanguageCode();
                if (!request.hasStreamingConfig() || !Arrays.asList(Locale.getISOLanguages()).contains(code.split("-")[0])) {
                    refused = true;
                    responses.onError(Status.INVALID_ARGUMENT.withDescription("the first request must be a config with a known language code").asRuntimeException());
                    return;
                }
                language = code;
            }
            // Audio is only counted here, with no cap, while the real service ends a stream with
            // an error once it runs past its time limit.
            bytes += request.getAudioContent().size();
        }

        @Override
        public void onError(Throwable t) {
        }

        @Override
        public void onCompleted() {
            if (refused) {
                return;
            }
            // The real service sends results while audio is still arriving; this stub sends
            // nothing until the client half-closes, then exactly one final result whose transcript
            // is the language code and byte count, not recognized speech.
            CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(() -> {
                responses.onNext(StreamingRecognizeResponse.newBuilder()
                        .addResults(StreamingRecognitionResult.newBuilder()
                                .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript(language + " " + bytes + " bytes"))
                                .setIsFinal(true))
                        .build());
                responses.onCompleted();
            });
        }
    }
}
